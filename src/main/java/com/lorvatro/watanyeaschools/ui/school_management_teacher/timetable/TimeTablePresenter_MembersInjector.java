/*
 * Sets the ApiServicesInterface field of a TimeTablePresenter, following Dagger's MembersInjector
 * contract. injectMembers asks the stored Provider for a value each time it runs. The static
 * method writes the field directly, so that field must be reachable from this package rather than
 * private.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TimeTablePresenter_MembersInjector implements MembersInjector<TimeTablePresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public TimeTablePresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<TimeTablePresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new TimeTablePresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(TimeTablePresenter instance) {
    // The value is requested at injection, not when the injector is created.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      TimeTablePresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
