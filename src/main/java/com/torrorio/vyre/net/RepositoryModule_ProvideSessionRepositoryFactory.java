/*
 * Builds the SessionRepository from the AuthTokenStore, the DeviceIdentityRepository and the
 * PinRepository by calling RepositoryModule. create() stores the three providers. get() resolves
 * all of them, in that order, before the module runs. Asking for a session repository therefore
 * also builds a device identity repository and a pin repository through their providers, along
 * with whatever those need in turn.
 */
package com.torrorio.vyre.net;

import com.torrorio.vyre.auth.AuthTokenStore;
import com.torrorio.vyre.protocol.DeviceIdentityRepository;
import com.torrorio.vyre.protocol.PinRepository;
import com.torrorio.vyre.protocol.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RepositoryModule_ProvideSessionRepositoryFactory implements Factory<SessionRepository> {
  private final Provider<AuthTokenStore> tokenStoreProvider;

  private final Provider<DeviceIdentityRepository> deviceIdentityRepositoryProvider;

  private final Provider<PinRepository> pinRepositoryProvider;

  private RepositoryModule_ProvideSessionRepositoryFactory(
      Provider<AuthTokenStore> tokenStoreProvider,
      Provider<DeviceIdentityRepository> deviceIdentityRepositoryProvider,
      Provider<PinRepository> pinRepositoryProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.deviceIdentityRepositoryProvider = deviceIdentityRepositoryProvider;
    this.pinRepositoryProvider = pinRepositoryProvider;
  }

  @Override
  public SessionRepository get() {
    return provideSessionRepository(tokenStoreProvider.get(), deviceIdentityRepositoryProvider.get(), pinRepositoryProvider.get());
  }

  public static RepositoryModule_ProvideSessionRepositoryFactory create(
      Provider<AuthTokenStore> tokenStoreProvider,
      Provider<DeviceIdentityRepository> deviceIdentityRepositoryProvider,
      Provider<PinRepository> pinRepositoryProvider) {
    return new RepositoryModule_ProvideSessionRepositoryFactory(tokenStoreProvider, deviceIdentityRepositoryProvider, pinRepositoryProvider);
  }

  /**
   * The argument order here must match RepositoryModule's method: token store, device identity,
   * pin. Passing objects that are already built skips the providers entirely.
   */
  public static SessionRepository provideSessionRepository(AuthTokenStore tokenStore,
      DeviceIdentityRepository deviceIdentityRepository, PinRepository pinRepository) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideSessionRepository(tokenStore, deviceIdentityRepository, pinRepository));
  }
}
