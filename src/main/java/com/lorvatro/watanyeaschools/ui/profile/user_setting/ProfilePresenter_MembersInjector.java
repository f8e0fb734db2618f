/*
 * Fills a profile presenter's API service field. injectMembers takes one service from the held
 * provider and hands it to the static setter, which writes it straight into the field. Because the
 * setter is public and static, a ready service can be set without building the injector.
 */
package com.lorvatro.watanyeaschools.ui.profile.user_setting;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfilePresenter_MembersInjector implements MembersInjector<ProfilePresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public ProfilePresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<ProfilePresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new ProfilePresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(ProfilePresenter instance) {
    // The provider is asked on every call. Injecting the same presenter twice replaces its service
    // with a fresh provider result.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      ProfilePresenter instance, ApiServicesInterface apiServicesInterface) {
    // This requires a non-null instance and a field reachable from this package.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
