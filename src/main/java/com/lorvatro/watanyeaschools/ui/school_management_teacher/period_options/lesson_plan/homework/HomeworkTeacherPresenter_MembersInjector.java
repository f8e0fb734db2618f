/*
 * Sets the ApiServicesInterface field on a HomeworkTeacherPresenter that already exists, using the
 * Provider kept by this injector. create returns the injector, and injectMembers must be called
 * for each presenter before the field is used.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeworkTeacherPresenter_MembersInjector implements MembersInjector<HomeworkTeacherPresenter> {
  /**
   * Queried on each injectMembers call, so the provider's scope decides whether presenters share
   * an instance.
   */
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public HomeworkTeacherPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<HomeworkTeacherPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new HomeworkTeacherPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(HomeworkTeacherPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  /**
   * Direct assignment without a null check, which requires the field to be visible inside the
   * package.
   */
  public static void injectApiServicesInterface(HomeworkTeacherPresenter instance,
      ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
