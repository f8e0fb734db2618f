/*
 * Fills an assessments presenter's API service field. injectMembers pulls one service from the
 * held provider and delegates to the static setter, which writes it straight into the field. The
 * setter is public and static, so code that already holds a service can set it without an
 * injector.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.assessments;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssessmentsPresenter_MembersInjector
    implements MembersInjector<AssessmentsPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public AssessmentsPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<AssessmentsPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new AssessmentsPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(AssessmentsPresenter instance) {
    // The provider is asked again on every call. Whether the same service is returned depends on
    // the provider's binding.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      AssessmentsPresenter instance, ApiServicesInterface apiServicesInterface) {
    // This needs a non-null instance and a field visible in this package. Any earlier value is
    // replaced.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
