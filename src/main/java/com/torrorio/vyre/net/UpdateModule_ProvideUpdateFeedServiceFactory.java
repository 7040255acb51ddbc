/*
 * Supplies an UpdateFeedService for Dagger by taking an OkHttpClient from the held provider and
 * passing it to UpdateModule's provide method.
 */
package com.torrorio.vyre.net;

import com.torrorio.vyre.protocol.UpdateFeedService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class UpdateModule_ProvideUpdateFeedServiceFactory implements Factory<UpdateFeedService> {
  private final Provider<OkHttpClient> clientProvider;

  private UpdateModule_ProvideUpdateFeedServiceFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public UpdateFeedService get() {
    // Each get fetches the client and calls the module method again, and nothing is kept here.
    return provideUpdateFeedService(clientProvider.get());
  }

  /**
   * The only way to build this factory, because the constructor is private.
   */
  public static UpdateModule_ProvideUpdateFeedServiceFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new UpdateModule_ProvideUpdateFeedServiceFactory(clientProvider);
  }

  public static UpdateFeedService provideUpdateFeedService(OkHttpClient client) {
    // Throws if the module method returns null, so callers never receive a null service.
    return Preconditions.checkNotNullFromProvides(UpdateModule.INSTANCE.provideUpdateFeedService(client));
  }
}
