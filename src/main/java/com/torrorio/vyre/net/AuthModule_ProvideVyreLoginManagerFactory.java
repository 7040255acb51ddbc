/*
 * Assembles the VyreLoginManager from four dependencies: the Context, the AppAuth
 * AuthorizationService, the AuthTokenStore and the PendingAuthorizationStore. create() records a
 * provider for each. get() resolves all four and passes them to AuthModule.provideVyreLoginManager
 * through the static method of the same name, which rejects a null manager.
 */
package com.torrorio.vyre.net;

import android.content.Context;

import com.torrorio.vyre.auth.AuthTokenStore;
import com.torrorio.vyre.auth.PendingAuthorizationStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import net.openid.appauth.AuthorizationService;

public final class AuthModule_ProvideVyreLoginManagerFactory implements Factory<VyreLoginManager> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthorizationService> authorizationServiceProvider;

  private final Provider<AuthTokenStore> tokenStoreProvider;

  private final Provider<PendingAuthorizationStore> pendingStoreProvider;

  private AuthModule_ProvideVyreLoginManagerFactory(Provider<Context> contextProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<AuthTokenStore> tokenStoreProvider,
      Provider<PendingAuthorizationStore> pendingStoreProvider) {
    this.contextProvider = contextProvider;
    this.authorizationServiceProvider = authorizationServiceProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.pendingStoreProvider = pendingStoreProvider;
  }

  @Override
  public VyreLoginManager get() {
    // The four providers are resolved left to right before AuthModule is called. An exception from
    // any of them therefore stops construction before the login manager is built, and earlier
    // providers may already have produced their objects.
    return provideVyreLoginManager(contextProvider.get(), authorizationServiceProvider.get(), tokenStoreProvider.get(), pendingStoreProvider.get());
  }

  public static AuthModule_ProvideVyreLoginManagerFactory create(
      Provider<Context> contextProvider,
      Provider<AuthorizationService> authorizationServiceProvider,
      Provider<AuthTokenStore> tokenStoreProvider,
      Provider<PendingAuthorizationStore> pendingStoreProvider) {
    return new AuthModule_ProvideVyreLoginManagerFactory(contextProvider, authorizationServiceProvider, tokenStoreProvider, pendingStoreProvider);
  }

  /**
   * Lets a caller that already holds the four objects build the manager without any providers. The
   * argument order must match AuthModule's method: context, authorization service, token store,
   * pending store.
   */
  public static VyreLoginManager provideVyreLoginManager(Context context,
      AuthorizationService authorizationService, AuthTokenStore tokenStore,
      PendingAuthorizationStore pendingStore) {
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideVyreLoginManager(context, authorizationService, tokenStore, pendingStore));
  }
}
