/*
 * Sets the ApiServicesInterface field on a GradeBookTeacherPresenter that already exists, using a
 * value from the Provider passed in at construction. create returns the injector, and
 * injectMembers does the work for each presenter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GradeBookTeacherPresenter_MembersInjector implements MembersInjector<GradeBookTeacherPresenter> {
  /**
   * Queried once per injectMembers call, so whether presenters share an instance depends on how
   * the provider is scoped.
   */
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public GradeBookTeacherPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<GradeBookTeacherPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new GradeBookTeacherPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(GradeBookTeacherPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  /**
   * Assigns the field directly and accepts null as given, which requires the field to be visible
   * inside the package.
   */
  public static void injectApiServicesInterface(GradeBookTeacherPresenter instance,
      ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
