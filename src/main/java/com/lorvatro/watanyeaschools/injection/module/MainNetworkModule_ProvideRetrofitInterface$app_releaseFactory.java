/*
 * Puts the Retrofit object into the injection graph by calling the module's no-argument static
 * provide method and rejecting a null result. It has no dependencies to hold, so a single shared
 * instance serves every caller.
 */
package com.lorvatro.watanyeaschools.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class MainNetworkModule_ProvideRetrofitInterface$app_releaseFactory
    implements Factory<Retrofit> {
  /**
   * The factory has no fields, so create always hands back this one instance instead of allocating
   * a new one.
   */
  private static final MainNetworkModule_ProvideRetrofitInterface$app_releaseFactory INSTANCE =
      new MainNetworkModule_ProvideRetrofitInterface$app_releaseFactory();

  @Override
  public Retrofit get() {
    return provideRetrofitInterface$app_release();
  }

  public static MainNetworkModule_ProvideRetrofitInterface$app_releaseFactory create() {
    return INSTANCE;
  }

  public static Retrofit provideRetrofitInterface$app_release() {
    // If the module returns null, checkNotNull throws a NullPointerException with the given
    // message.
    return
        Preconditions.checkNotNull(
            MainNetworkModule.provideRetrofitInterface$app_release(),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
