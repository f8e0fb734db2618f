/*
 * Dagger members injector for AddPlanPresenter. create wraps a Provider of ApiServicesInterface,
 * and each injectMembers call takes one value from it and assigns it straight to the presenter's
 * apiServicesInterface field.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddPlanPresenter_MembersInjector implements MembersInjector<AddPlanPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public AddPlanPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<AddPlanPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new AddPlanPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(AddPlanPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      AddPlanPresenter instance, ApiServicesInterface apiServicesInterface) {
    // Direct field assignment, so the field must be reachable from this package.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
