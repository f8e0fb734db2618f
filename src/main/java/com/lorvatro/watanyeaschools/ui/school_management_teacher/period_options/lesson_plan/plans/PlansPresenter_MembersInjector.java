/*
 * Dagger members injector for PlansPresenter. create wraps a Provider of ApiServicesInterface, and
 * each injectMembers call takes one value from it and assigns it straight to the presenter's
 * apiServicesInterface field.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlansPresenter_MembersInjector implements MembersInjector<PlansPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public PlansPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<PlansPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new PlansPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(PlansPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      PlansPresenter instance, ApiServicesInterface apiServicesInterface) {
    // Direct field assignment, so the field must be reachable from this package.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
