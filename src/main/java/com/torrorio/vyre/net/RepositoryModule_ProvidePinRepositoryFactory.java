/*
 * Produces the PinRepository from the VyreApiService alone by calling RepositoryModule. create()
 * stores the API provider, and each get() resolves it and goes through the static
 * providePinRepository, which throws instead of returning null. The resulting repository is one of
 * the three inputs the SessionRepository factory resolves.
 */
package com.torrorio.vyre.net;

import com.torrorio.vyre.protocol.PinRepository;
import com.torrorio.vyre.protocol.VyreApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RepositoryModule_ProvidePinRepositoryFactory implements Factory<PinRepository> {
  private final Provider<VyreApiService> vyreApiProvider;

  private RepositoryModule_ProvidePinRepositoryFactory(Provider<VyreApiService> vyreApiProvider) {
    this.vyreApiProvider = vyreApiProvider;
  }

  @Override
  public PinRepository get() {
    return providePinRepository(vyreApiProvider.get());
  }

  public static RepositoryModule_ProvidePinRepositoryFactory create(
      Provider<VyreApiService> vyreApiProvider) {
    return new RepositoryModule_ProvidePinRepositoryFactory(vyreApiProvider);
  }

  public static PinRepository providePinRepository(VyreApiService vyreApi) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.providePinRepository(vyreApi));
  }
}
