/*
 * Sets the ApiServicesInterface field on an AssessmentsTeacherPresenter after construction, taking
 * the value from a stored Provider. Obtain the injector through create, then call injectMembers
 * for each presenter before it uses the service.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssessmentsTeacherPresenter_MembersInjector implements MembersInjector<AssessmentsTeacherPresenter> {
  /**
   * get is called on each injection, so the provider's scope decides whether injected presenters
   * share one instance.
   */
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public AssessmentsTeacherPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<AssessmentsTeacherPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new AssessmentsTeacherPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(AssessmentsTeacherPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  /**
   * Direct field assignment with no check, so the presenter's field must not be private.
   */
  public static void injectApiServicesInterface(AssessmentsTeacherPresenter instance,
      ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
