/*
 * Supplies an ExtraResourcesPresenter with its API service after construction, through the
 * MembersInjector interface. The provider given to create or the constructor is kept in a final
 * field. Each injectMembers call reads one value from it and assigns that value to the presenter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExtraResourcesPresenter_MembersInjector implements MembersInjector<ExtraResourcesPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public ExtraResourcesPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<ExtraResourcesPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new ExtraResourcesPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(ExtraResourcesPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(ExtraResourcesPresenter instance, ApiServicesInterface apiServicesInterface) {
    // The presenter's field must be at least package visible for this assignment to compile, since
    // it is written from this class.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
