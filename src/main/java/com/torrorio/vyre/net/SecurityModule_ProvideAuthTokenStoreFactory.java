package com.torrorio.vyre.net;

import android.content.Context;

import com.torrorio.vyre.auth.AuthTokenStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies AuthTokenStore from the context and keeps no token store of its own between calls.
 */
public final class SecurityModule_ProvideAuthTokenStoreFactory implements Factory<AuthTokenStore> {
  private final Provider<Context> contextProvider;

  private SecurityModule_ProvideAuthTokenStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthTokenStore get() {
    return provideAuthTokenStore(contextProvider.get());
  }

  public static SecurityModule_ProvideAuthTokenStoreFactory create(
      Provider<Context> contextProvider) {
    return new SecurityModule_ProvideAuthTokenStoreFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if the module returns null.
   */
  public static AuthTokenStore provideAuthTokenStore(Context context) {
    return Preconditions.checkNotNullFromProvides(SecurityModule.INSTANCE.provideAuthTokenStore(context));
  }
}
