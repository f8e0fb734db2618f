/*
 * Sets the ApiServicesInterface field of an AddMeritPresenter, following Dagger's MembersInjector
 * contract. The Provider given at construction is asked for a value on every injectMembers call,
 * not once. The static injectApiServicesInterface assigns the field directly, so the presenter
 * must expose it to this package.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddMeritPresenter_MembersInjector implements MembersInjector<AddMeritPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public AddMeritPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<AddMeritPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new AddMeritPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(AddMeritPresenter instance) {
    // The value is taken from the Provider at injection time, so each injected presenter gets
    // whatever the Provider returns then.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      AddMeritPresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
