/*
 * Builds the DeviceIdentityRepository from three dependencies: the VyreApiService, a
 * TorrorioCoreService and the DeviceKeyStore. create() stores a provider for each. get() resolves
 * them in that order and passes them to RepositoryModule through the static
 * provideDeviceIdentityRepository, which rejects a null result. The repository is in turn one of
 * the inputs resolved by the SessionRepository factory in this package.
 */
package com.torrorio.vyre.net;

import com.torrorio.vyre.crypto.DeviceKeyStore;
import com.torrorio.vyre.protocol.DeviceIdentityRepository;
import com.torrorio.vyre.protocol.TorrorioCoreService;
import com.torrorio.vyre.protocol.VyreApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RepositoryModule_ProvideDeviceIdentityRepositoryFactory implements Factory<DeviceIdentityRepository> {
  private final Provider<VyreApiService> vyreApiProvider;

  /**
   * Either TorrorioCoreService could be supplied here. This factory does not tell the
   * authenticated service from the unauthenticated one, so only the provider handed to create()
   * decides which is used.
   */
  private final Provider<TorrorioCoreService> torrorioCoreProvider;

  private final Provider<DeviceKeyStore> deviceKeyStoreProvider;

  private RepositoryModule_ProvideDeviceIdentityRepositoryFactory(
      Provider<VyreApiService> vyreApiProvider,
      Provider<TorrorioCoreService> torrorioCoreProvider,
      Provider<DeviceKeyStore> deviceKeyStoreProvider) {
    this.vyreApiProvider = vyreApiProvider;
    this.torrorioCoreProvider = torrorioCoreProvider;
    this.deviceKeyStoreProvider = deviceKeyStoreProvider;
  }

  @Override
  public DeviceIdentityRepository get() {
    return provideDeviceIdentityRepository(vyreApiProvider.get(), torrorioCoreProvider.get(), deviceKeyStoreProvider.get());
  }

  public static RepositoryModule_ProvideDeviceIdentityRepositoryFactory create(
      Provider<VyreApiService> vyreApiProvider,
      Provider<TorrorioCoreService> torrorioCoreProvider,
      Provider<DeviceKeyStore> deviceKeyStoreProvider) {
    return new RepositoryModule_ProvideDeviceIdentityRepositoryFactory(vyreApiProvider, torrorioCoreProvider, deviceKeyStoreProvider);
  }

  public static DeviceIdentityRepository provideDeviceIdentityRepository(VyreApiService vyreApi,
      TorrorioCoreService torrorioCore, DeviceKeyStore deviceKeyStore) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideDeviceIdentityRepository(vyreApi, torrorioCore, deviceKeyStore));
  }
}
