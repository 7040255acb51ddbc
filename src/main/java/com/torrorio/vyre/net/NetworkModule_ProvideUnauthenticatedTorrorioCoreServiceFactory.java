package com.torrorio.vyre.net;

import com.torrorio.vyre.protocol.TorrorioCoreService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * Supplies the unauthenticated TorrorioCoreService. It has the same shape as the authenticated one,
 * and which client it wraps depends only on the provider handed to create().
 */
public final class NetworkModule_ProvideUnauthenticatedTorrorioCoreServiceFactory implements Factory<TorrorioCoreService> {
  private final Provider<OkHttpClient> clientProvider;

  private NetworkModule_ProvideUnauthenticatedTorrorioCoreServiceFactory(
      Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public TorrorioCoreService get() {
    return provideUnauthenticatedTorrorioCoreService(clientProvider.get());
  }

  public static NetworkModule_ProvideUnauthenticatedTorrorioCoreServiceFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideUnauthenticatedTorrorioCoreServiceFactory(clientProvider);
  }

  /**
   * A null service from the module throws NullPointerException here.
   */
  public static TorrorioCoreService provideUnauthenticatedTorrorioCoreService(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUnauthenticatedTorrorioCoreService(client));
  }
}
