/*
 * Fills a chat presenter's API service field. injectMembers takes one service from the held
 * provider and hands it to the static setter, which writes it to the field directly. Code that
 * already has a service can call the public static setter without building this injector.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatPresenter_MembersInjector implements MembersInjector<ChatPresenter> {
  private final Provider<ApiServicesInterface> apiServicesInterfaceProvider;

  public ChatPresenter_MembersInjector(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    this.apiServicesInterfaceProvider = apiServicesInterfaceProvider;
  }

  public static MembersInjector<ChatPresenter> create(
      Provider<ApiServicesInterface> apiServicesInterfaceProvider) {
    return new ChatPresenter_MembersInjector(apiServicesInterfaceProvider);
  }

  @Override
  public void injectMembers(ChatPresenter instance) {
    // The provider is asked on every injection, so a second injection replaces the presenter's
    // service.
    injectApiServicesInterface(instance, apiServicesInterfaceProvider.get());
  }

  public static void injectApiServicesInterface(
      ChatPresenter instance, ApiServicesInterface apiServicesInterface) {
    // The instance must not be null, and the field must be reachable from this package.
    instance.apiServicesInterface = apiServicesInterface;
  }
}
