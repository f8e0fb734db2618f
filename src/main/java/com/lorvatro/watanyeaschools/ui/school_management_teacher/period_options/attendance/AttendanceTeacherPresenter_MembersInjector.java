/*
 * Sets the ApiServicesInterface field on an AttendanceTeacherPresenter that has already been
 * built, using a value from a Provider kept since construction. A caller gets the injector from
 * create and then calls injectMembers once for each presenter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AttendanceTeacherPresenter_MembersInjector implements MembersInjector<AttendanceTeacherPresenter> {
  /**
   * Read again on every injectMembers call, so the provider's scope decides whether presenters
   * share one instance.
   */
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public AttendanceTeacherPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<AttendanceTeacherPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new AttendanceTeacherPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(AttendanceTeacherPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  /**
   * Assigns the field directly without a null check, so the field must stay visible inside this
   * package.
   */
  public static void injectApiServicesInterface(AttendanceTeacherPresenter instance,
      ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
