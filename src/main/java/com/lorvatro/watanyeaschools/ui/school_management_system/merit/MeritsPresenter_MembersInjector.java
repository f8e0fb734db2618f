/*
 * Assigns a MeritsPresenter's apiServicesInterface field from a provider stored at construction. A
 * caller gets an injector from create and then calls injectMembers for each presenter. Every call
 * takes a value from the provider and writes it into the presenter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.merit;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeritsPresenter_MembersInjector implements MembersInjector<MeritsPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public MeritsPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<MeritsPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new MeritsPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(MeritsPresenter instance) {
    // If the presenter argument is null, the field write in the static setter throws.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(MeritsPresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
