/*
 * Fills a SendComplaintPresenter's apiServicesInterface field after the presenter has been built.
 * The provider is stored once at construction, and each injectMembers call takes a value from it
 * and hands the value to the static setter.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.send_complaint;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SendComplaintPresenter_MembersInjector implements MembersInjector<SendComplaintPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public SendComplaintPresenter_MembersInjector(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<SendComplaintPresenter> create(Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new SendComplaintPresenter_MembersInjector( apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(SendComplaintPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(SendComplaintPresenter instance, ApiServicesInterface apiServicesInterface) {
    // The presenter's field is assigned directly from this class, so it cannot be private. This
    // static form also lets code set the dependency without an injector instance.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
