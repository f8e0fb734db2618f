/*
 * Gives a LessonPlanPresenter its API service by field assignment rather than through its
 * constructor. The injector stores the provider when it is created, and injectMembers pulls one
 * value per call and passes it to the static setter, which holds the only write.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LessonPlanPresenter_MembersInjector implements MembersInjector<LessonPlanPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public LessonPlanPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<LessonPlanPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new LessonPlanPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(LessonPlanPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(LessonPlanPresenter instance, ApiServicesInterface apiServicesInterface) {
    // Callable on its own with any service value, because it needs no provider or injector
    // instance.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
