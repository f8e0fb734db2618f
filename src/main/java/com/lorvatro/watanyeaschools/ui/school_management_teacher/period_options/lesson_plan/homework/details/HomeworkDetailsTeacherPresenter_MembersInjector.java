/*
 * Sets the ApiServicesInterface field on a HomeworkDetailsTeacherPresenter that has already been
 * built, using a value from the Provider given at construction. create builds the injector, and
 * injectMembers must run on a presenter before it uses the service.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeworkDetailsTeacherPresenter_MembersInjector implements MembersInjector<HomeworkDetailsTeacherPresenter> {
  /**
   * Asked for a value on every injectMembers call, so the provider's scope decides whether
   * presenters share one instance or get separate ones.
   */
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public HomeworkDetailsTeacherPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<HomeworkDetailsTeacherPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new HomeworkDetailsTeacherPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(HomeworkDetailsTeacherPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  /**
   * Assigns the field directly with no null check, so the field must not be private and must be
   * visible inside this package.
   */
  public static void injectApiServicesInterface(HomeworkDetailsTeacherPresenter instance,
      ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
