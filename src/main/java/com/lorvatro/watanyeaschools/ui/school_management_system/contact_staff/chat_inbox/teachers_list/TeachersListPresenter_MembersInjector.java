/*
 * Sets the apiServicesInterface field on a TeachersListPresenter that already exists, using a
 * provider held by this MembersInjector. A caller makes one through create or the constructor,
 * then calls injectMembers for each presenter it wants filled.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeachersListPresenter_MembersInjector implements MembersInjector<TeachersListPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public TeachersListPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<TeachersListPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new TeachersListPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(TeachersListPresenter instance) {
    // The provider is asked for a value on every call, so each presenter gets whatever the
    // provider returns at that moment.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(TeachersListPresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
