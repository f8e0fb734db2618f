/*
 * Injects the API service into a SchoolAnnouncementsPresenter once the presenter exists. The
 * provider passed to create or the constructor is kept for the injector's lifetime. injectMembers
 * fetches one value from it on each call and passes it on to the static method that performs the
 * assignment.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SchoolAnnouncementsPresenter_MembersInjector implements MembersInjector<SchoolAnnouncementsPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public SchoolAnnouncementsPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<SchoolAnnouncementsPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new SchoolAnnouncementsPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(SchoolAnnouncementsPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(SchoolAnnouncementsPresenter instance, ApiServicesInterface apiServicesInterface) {
    // The field is written directly, so it must not be private. This is also the one place to
    // change if the injection target is renamed.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
