/*
 * Sets the ApiServicesInterface field on an AddExtraResourcesPresenter after construction, from a
 * Provider stored when the injector was made. create builds the injector, and injectMembers must
 * run on a presenter before it relies on that field.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddExtraResourcesPresenter_MembersInjector implements MembersInjector<AddExtraResourcesPresenter> {
  /**
   * get is called on every injection, so whether presenters share one service instance depends on
   * the provider's scope.
   */
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public AddExtraResourcesPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<AddExtraResourcesPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new AddExtraResourcesPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(AddExtraResourcesPresenter instance) {
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  /**
   * Writes directly to the field and passes null through as given, so the field must not be
   * private.
   */
  public static void injectApiServicesInterface(AddExtraResourcesPresenter instance,
      ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
