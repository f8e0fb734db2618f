/*
 * Fills a change-password presenter's API service field. injectMembers fetches one service from
 * the stored provider and passes it to the static setter, which assigns the field directly. The
 * create method is the same as calling the constructor, and the setter can also be used alone with
 * a service already built.
 */
package com.lorvatro.watanyeaschools.ui.profile.user_setting.change_password;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePasswordPresenter_MembersInjector
    implements MembersInjector<ChangePasswordPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public ChangePasswordPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<ChangePasswordPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new ChangePasswordPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(ChangePasswordPresenter instance) {
    // Each injection makes one provider call. A null instance reaches the setter and fails there
    // with a NullPointerException.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      ChangePasswordPresenter instance, ApiServicesInterface apiServicesInterface) {
    // Direct assignment means the field cannot be private. A repeat call overwrites the earlier
    // service.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
