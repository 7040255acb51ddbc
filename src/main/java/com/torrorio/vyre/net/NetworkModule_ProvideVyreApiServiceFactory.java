/*
 * Wraps an OkHttpClient into the VyreApiService built by NetworkModule. The client comes from the
 * provider passed to create() and is fetched again on every get(). Whether the API service uses
 * the authenticated or the unauthenticated client is decided entirely by that wiring.
 */
package com.torrorio.vyre.net;

import com.torrorio.vyre.protocol.VyreApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideVyreApiServiceFactory implements Factory<VyreApiService> {
  private final Provider<OkHttpClient> clientProvider;

  private NetworkModule_ProvideVyreApiServiceFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public VyreApiService get() {
    return provideVyreApiService(clientProvider.get());
  }

  public static NetworkModule_ProvideVyreApiServiceFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideVyreApiServiceFactory(clientProvider);
  }

  public static VyreApiService provideVyreApiService(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideVyreApiService(client));
  }
}
