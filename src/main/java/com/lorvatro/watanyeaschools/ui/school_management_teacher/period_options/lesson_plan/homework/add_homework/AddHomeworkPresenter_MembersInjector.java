/*
 * Sets the ApiServicesInterface field on an AddHomeworkPresenter after it has been built, taking
 * the value from a Provider held since construction. Obtain the injector through create, then call
 * injectMembers for each presenter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddHomeworkPresenter_MembersInjector implements MembersInjector<AddHomeworkPresenter> {
  /**
   * get runs once per injectMembers call, so the provider's scope decides whether presenters share
   * one instance.
   */
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public AddHomeworkPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<AddHomeworkPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new AddHomeworkPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(AddHomeworkPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  /**
   * Writes the field directly and passes null through, so the presenter's field must stay visible
   * inside this package.
   */
  public static void injectApiServicesInterface(AddHomeworkPresenter instance,
      ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
