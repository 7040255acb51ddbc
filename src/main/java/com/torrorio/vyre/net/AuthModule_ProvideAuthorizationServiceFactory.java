/*
 * Turns a Context provider into AppAuth AuthorizationService instances through AuthModule.
 * create() only stores the provider, and each get() resolves the Context and calls the static
 * provideAuthorizationService, which rejects a null module result.
 */
package com.torrorio.vyre.net;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import net.openid.appauth.AuthorizationService;

public final class AuthModule_ProvideAuthorizationServiceFactory implements Factory<AuthorizationService> {
  private final Provider<Context> contextProvider;

  private AuthModule_ProvideAuthorizationServiceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthorizationService get() {
    // Nothing is cached here, so every get() asks AuthModule again. Creating the factory never
    // touches the Context provider.
    return provideAuthorizationService(contextProvider.get());
  }

  public static AuthModule_ProvideAuthorizationServiceFactory create(
      Provider<Context> contextProvider) {
    return new AuthModule_ProvideAuthorizationServiceFactory(contextProvider);
  }

  public static AuthorizationService provideAuthorizationService(Context context) {
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideAuthorizationService(context));
  }
}
