/*
 * Fills a login presenter's API service field. injectMembers pulls one service from the provider
 * and hands it to the static setter, which writes the field directly. The setter is static and
 * public, so it can also be used alone with a service that is already built.
 */
package com.lorvatro.watanyeaschools.ui.login;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginPresenter_MembersInjector implements MembersInjector<LoginPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public LoginPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<LoginPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new LoginPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(LoginPresenter instance) {
    // A null instance reaches the setter and fails there with a NullPointerException.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      LoginPresenter instance, ApiServicesInterface apiServicesInterface) {
    // Writing the field directly means it cannot be private, and any earlier value is overwritten.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
