/*
 * Completes a DisciplinesPresenter by writing its apiServicesInterface field from a stored
 * provider. Construction and create only capture the provider, and each injectMembers call then
 * fetches a value and delegates the assignment to the static helper.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.disciplines;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DisciplinesPresenter_MembersInjector implements MembersInjector<DisciplinesPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public DisciplinesPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<DisciplinesPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new DisciplinesPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(DisciplinesPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(DisciplinesPresenter instance, ApiServicesInterface apiServicesInterface) {
    // A plain field write that returns nothing. A null argument is stored as is and leads to no
    // check here.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
