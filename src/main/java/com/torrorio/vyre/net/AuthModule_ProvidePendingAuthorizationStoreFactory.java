/*
 * Builds the PendingAuthorizationStore from a Context by delegating to AuthModule. The factory
 * holds only the Context provider given to create(). It resolves that provider on each get() and
 * hands the Context to the static providePendingAuthorizationStore, which can also be called
 * directly with a Context.
 */
package com.torrorio.vyre.net;

import android.content.Context;

import com.torrorio.vyre.auth.PendingAuthorizationStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AuthModule_ProvidePendingAuthorizationStoreFactory implements Factory<PendingAuthorizationStore> {
  private final Provider<Context> contextProvider;

  private AuthModule_ProvidePendingAuthorizationStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PendingAuthorizationStore get() {
    return providePendingAuthorizationStore(contextProvider.get());
  }

  public static AuthModule_ProvidePendingAuthorizationStoreFactory create(
      Provider<Context> contextProvider) {
    return new AuthModule_ProvidePendingAuthorizationStoreFactory(contextProvider);
  }

  public static PendingAuthorizationStore providePendingAuthorizationStore(Context context) {
    // checkNotNullFromProvides throws if AuthModule returns null, so no caller ever receives a
    // null store from this path.
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.providePendingAuthorizationStore(context));
  }
}
