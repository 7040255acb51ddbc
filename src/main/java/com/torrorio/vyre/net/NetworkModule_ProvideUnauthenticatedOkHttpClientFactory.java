/*
 * Supplies the OkHttpClient from NetworkModule's unauthenticated method, which needs only a
 * Context. Unlike the authenticated client factory, it takes no token store, refresh service or
 * session repository, so none of its inputs depend on services built from clients. create() stores
 * the Context provider, and get() resolves it each time.
 */
package com.torrorio.vyre.net;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideUnauthenticatedOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  private NetworkModule_ProvideUnauthenticatedOkHttpClientFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideUnauthenticatedOkHttpClient(contextProvider.get());
  }

  public static NetworkModule_ProvideUnauthenticatedOkHttpClientFactory create(
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideUnauthenticatedOkHttpClientFactory(contextProvider);
  }

  public static OkHttpClient provideUnauthenticatedOkHttpClient(Context context) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUnauthenticatedOkHttpClient(context));
  }
}
