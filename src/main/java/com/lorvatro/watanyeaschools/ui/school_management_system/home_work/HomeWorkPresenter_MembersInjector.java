/*
 * Writes the apiServicesInterface field of a HomeWorkPresenter from a provider captured when this
 * injector is made. The order is fixed: the presenter is built first, then injectMembers fetches
 * from the provider and calls the static setter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.home_work;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeWorkPresenter_MembersInjector implements MembersInjector<HomeWorkPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public HomeWorkPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<HomeWorkPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new HomeWorkPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(HomeWorkPresenter instance) {
    // Every call fetches anew from the provider, so injecting the same presenter twice overwrites
    // the field.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(HomeWorkPresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
