/*
 * Completes a WeeklyPlanPresenter by setting its apiServicesInterface field from a stored
 * provider. create simply wraps the constructor. injectMembers then pulls one value from the
 * provider per call and hands it to the static setter, which writes the field.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeeklyPlanPresenter_MembersInjector implements MembersInjector<WeeklyPlanPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public WeeklyPlanPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<WeeklyPlanPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new WeeklyPlanPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(WeeklyPlanPresenter instance) {
    // The provider is consulted on each call rather than once at construction, so this injector
    // keeps no copy of the service.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(WeeklyPlanPresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
