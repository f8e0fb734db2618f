/*
 * Fills a forget-password presenter's API service field. injectMembers takes one service from the
 * held provider and passes it to the static setter, which assigns it to the field directly.
 * Callers that already hold a service can call the static setter without building the injector.
 */
package com.lorvatro.watanyeaschools.ui.forget_password;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForgetPasswordPresenter_MembersInjector
    implements MembersInjector<ForgetPasswordPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public ForgetPasswordPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<ForgetPasswordPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new ForgetPasswordPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(ForgetPasswordPresenter instance) {
    // Each call asks the provider for a service, so injecting two presenters makes two provider
    // calls.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      ForgetPasswordPresenter instance, ApiServicesInterface apiServicesInterface) {
    // The instance must be non-null or this throws a NullPointerException, and the field must be
    // reachable from this package.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
