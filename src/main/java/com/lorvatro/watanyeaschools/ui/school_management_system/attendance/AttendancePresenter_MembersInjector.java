/*
 * Fills an attendance presenter's API service field. injectMembers asks the stored provider for
 * one service and passes it to the static setter, which assigns it to the field directly. The
 * static create method and the constructor build the same injector, and the setter works alone
 * with a ready service.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.attendance;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AttendancePresenter_MembersInjector
    implements MembersInjector<AttendancePresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public AttendancePresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<AttendancePresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new AttendancePresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(AttendancePresenter instance) {
    // One provider call is made per injection. Passing a null instance fails in the setter with a
    // NullPointerException.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      AttendancePresenter instance, ApiServicesInterface apiServicesInterface) {
    // Writing the field directly requires it to be non-private. Calling again overwrites the
    // previous service.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
