/*
 * Produces the OkHttpClient from NetworkModule's authenticated method, which combines a Context,
 * the AuthTokenStore, a TorrorioCoreService held as refreshService, and a SessionRepository
 * provider. create() records all four providers. get() resolves the first three eagerly and
 * forwards the fourth as is to the static provideAuthenticatedOkHttpClient, which rejects a null
 * client. This factory keeps no instance, so each get() asks the module again.
 */
package com.torrorio.vyre.net;

import android.content.Context;

import com.torrorio.vyre.auth.AuthTokenStore;
import com.torrorio.vyre.protocol.TorrorioCoreService;
import com.torrorio.vyre.protocol.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAuthenticatedOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthTokenStore> tokenStoreProvider;

  /**
   * The TorrorioCoreService here is whatever this provider yields. It is resolved on every get(),
   * together with the Context and the token store.
   */
  private final Provider<TorrorioCoreService> refreshServiceProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private NetworkModule_ProvideAuthenticatedOkHttpClientFactory(Provider<Context> contextProvider,
      Provider<AuthTokenStore> tokenStoreProvider,
      Provider<TorrorioCoreService> refreshServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.refreshServiceProvider = refreshServiceProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public OkHttpClient get() {
    // The session repository provider is passed through unresolved, so the repository is only
    // obtained when the client asks for it. Resolving it here would first build SessionRepository
    // with its DeviceIdentityRepository and TorrorioCoreService.
    return provideAuthenticatedOkHttpClient(contextProvider.get(), tokenStoreProvider.get(), refreshServiceProvider.get(), sessionRepositoryProvider);
  }

  public static NetworkModule_ProvideAuthenticatedOkHttpClientFactory create(
      Provider<Context> contextProvider, Provider<AuthTokenStore> tokenStoreProvider,
      Provider<TorrorioCoreService> refreshServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new NetworkModule_ProvideAuthenticatedOkHttpClientFactory(contextProvider, tokenStoreProvider, refreshServiceProvider, sessionRepositoryProvider);
  }

  /**
   * The last parameter is typed javax.inject.Provider, so the stored provider passes straight
   * through. A direct caller must likewise hand over a provider rather than a SessionRepository,
   * and NetworkModule decides when, if ever, get() is called on it.
   */
  public static OkHttpClient provideAuthenticatedOkHttpClient(Context context,
      AuthTokenStore tokenStore, TorrorioCoreService refreshService,
      javax.inject.Provider<SessionRepository> sessionRepositoryProvider) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthenticatedOkHttpClient(context, tokenStore, refreshService, sessionRepositoryProvider));
  }
}
