/*
 * Puts the API service object into the injection graph. On each get call it takes a Retrofit from
 * the held provider and passes it to the module's static provide method, then rejects a null
 * result. The static create and provide methods let callers build the factory, or get the service
 * straight from a Retrofit without an instance.
 */
package com.lorvatro.watanyeaschools.injection.module;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MainNetworkModule_ProvideApiServicesInterface$app_releaseFactory
        implements Factory<ApiServicesInterface> {
  /**
   * This factory does not cache the result, so every get call asks this provider for a Retrofit
   * again.
   */
  private final Provider<Retrofit> retrofitProvider;

  public MainNetworkModule_ProvideApiServicesInterface$app_releaseFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiServicesInterface get() {
    return provideApiServicesInterface$app_release(retrofitProvider.get());
  }

  public static MainNetworkModule_ProvideApiServicesInterface$app_releaseFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new MainNetworkModule_ProvideApiServicesInterface$app_releaseFactory(retrofitProvider);
  }

  public static ApiServicesInterface provideApiServicesInterface$app_release(Retrofit retrofit) {
    // checkNotNull throws a NullPointerException with this message if the module method returns
    // null, so callers never receive a null service.
    return
        Preconditions.checkNotNull(
            MainNetworkModule.provideApiServicesInterface$app_release(retrofit),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
