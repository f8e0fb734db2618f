/*
 * Injects the API service into a ParentsListPresenter that already exists. create and the
 * constructor only store the provider, and nothing is fetched until injectMembers runs. At that
 * point one value is taken from the provider and written into the presenter's field.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParentsListPresenter_MembersInjector implements MembersInjector<ParentsListPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public ParentsListPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<ParentsListPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new ParentsListPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(ParentsListPresenter instance) {
    // Calls get before assigning, so a failure inside the provider surfaces here and leaves the
    // field unset.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(ParentsListPresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
