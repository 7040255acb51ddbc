/*
 * Turns the supplied OkHttpClient into a TorrorioCoreService through NetworkModule, with the
 * client provider stored by create() as the only dependency. If this factory were given a client
 * provider that itself needs a TorrorioCoreService, such as the authenticated client factory,
 * resolving one would require the other.
 */
package com.torrorio.vyre.net;

import com.torrorio.vyre.protocol.TorrorioCoreService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * Supplies TorrorioCoreService on top of whatever OkHttpClient its provider yields. The client is
 * fetched again at each get().
 */
public final class NetworkModule_ProvideTorrorioCoreServiceFactory implements Factory<TorrorioCoreService> {
  private final Provider<OkHttpClient> clientProvider;

  private NetworkModule_ProvideTorrorioCoreServiceFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public TorrorioCoreService get() {
    return provideTorrorioCoreService(clientProvider.get());
  }

  public static NetworkModule_ProvideTorrorioCoreServiceFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideTorrorioCoreServiceFactory(clientProvider);
  }

  public static TorrorioCoreService provideTorrorioCoreService(OkHttpClient client) {
    // A null from NetworkModule becomes a NullPointerException here, so a null service never
    // reaches callers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTorrorioCoreService(client));
  }
}
