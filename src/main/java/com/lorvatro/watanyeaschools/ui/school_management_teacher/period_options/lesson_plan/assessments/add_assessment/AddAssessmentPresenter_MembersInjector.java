/*
 * Sets the ApiServicesInterface field on an AddAssessmentPresenter that is already built, using a
 * value from the Provider given at construction. The presenter must pass through injectMembers
 * before its field is read.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddAssessmentPresenter_MembersInjector implements MembersInjector<AddAssessmentPresenter> {
  /**
   * Asked for a value once per injectMembers call, so the provider's scope decides whether
   * presenters share an instance.
   */
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public AddAssessmentPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<AddAssessmentPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new AddAssessmentPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(AddAssessmentPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  /**
   * Writes the field directly and passes null through unchanged, which requires the field to be
   * visible inside the package.
   */
  public static void injectApiServicesInterface(AddAssessmentPresenter instance,
      ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
