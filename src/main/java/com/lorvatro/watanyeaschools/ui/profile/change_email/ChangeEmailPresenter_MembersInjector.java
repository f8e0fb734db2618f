/*
 * Fills a change-email presenter's API service field. injectMembers asks the held provider for one
 * service and passes it to the static setter, which assigns the field directly. The static setter
 * can be called alone when a service is already at hand, with no injector instance.
 */
package com.lorvatro.watanyeaschools.ui.profile.change_email;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangeEmailPresenter_MembersInjector
    implements MembersInjector<ChangeEmailPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public ChangeEmailPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<ChangeEmailPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new ChangeEmailPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(ChangeEmailPresenter instance) {
    // One provider call is made per injection, and a null instance fails in the setter with a
    // NullPointerException.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      ChangeEmailPresenter instance, ApiServicesInterface apiServicesInterface) {
    // Assigns the field directly, overwriting any earlier value, so the field must not be private.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
