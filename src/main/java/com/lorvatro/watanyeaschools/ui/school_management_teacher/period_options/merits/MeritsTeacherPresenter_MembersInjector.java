/*
 * Sets the ApiServicesInterface field of a MeritsTeacherPresenter, following Dagger's
 * MembersInjector contract. The Provider is only stored at construction and is asked for a value
 * on each injectMembers call, so how many instances exist depends on how that Provider is bound.
 * The static setter writes the field directly, so that field cannot be private.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeritsTeacherPresenter_MembersInjector implements MembersInjector<MeritsTeacherPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public MeritsTeacherPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<MeritsTeacherPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new MeritsTeacherPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(MeritsTeacherPresenter instance) {
    // Each call takes a fresh value from the Provider instead of one cached when this injector was
    // built.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      MeritsTeacherPresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
