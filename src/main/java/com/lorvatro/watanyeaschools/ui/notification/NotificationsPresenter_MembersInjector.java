/*
 * Fills a notifications presenter's API service field. injectMembers fetches one service from the
 * stored provider and delegates to the static setter, which assigns it to the field directly. The
 * create method and the constructor give the same result, and the setter also works alone with a
 * ready service.
 */
package com.lorvatro.watanyeaschools.ui.notification;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationsPresenter_MembersInjector
    implements MembersInjector<NotificationsPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public NotificationsPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<NotificationsPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new NotificationsPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(NotificationsPresenter instance) {
    // The provider is asked again on every injection. Whether the same service comes back depends
    // on how that provider was bound.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      NotificationsPresenter instance, ApiServicesInterface apiServicesInterface) {
    // This direct assignment needs the field to be visible in this package. Calling it a second
    // time replaces the earlier service.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
