/*
 * Sets the ApiServicesInterface field on an ExtraResourcesTeacherPresenter after construction,
 * from a Provider stored when the injector was made. create builds the injector, and injectMembers
 * must run on a presenter before that presenter uses its API service field.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExtraResourcesTeacherPresenter_MembersInjector implements MembersInjector<ExtraResourcesTeacherPresenter> {
  /**
   * Read once on each injectMembers call, so presenters receive fresh or shared instances
   * depending on the provider's scope.
   */
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public ExtraResourcesTeacherPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<ExtraResourcesTeacherPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new ExtraResourcesTeacherPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(ExtraResourcesTeacherPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  /**
   * Assigns the field directly with no null check, so the field must remain visible inside this
   * package.
   */
  public static void injectApiServicesInterface(ExtraResourcesTeacherPresenter instance,
      ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
