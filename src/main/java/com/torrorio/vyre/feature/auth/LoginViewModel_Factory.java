/*
 * Builds LoginViewModel instances for Dagger. create wraps two providers, and each get call pulls
 * a VyreLoginManager and a DeviceIdentityRepository from them and hands both to newInstance, which
 * calls the constructor. Nothing is cached here, so every get returns a new view model.
 */
package com.torrorio.vyre.feature.auth;

import com.torrorio.vyre.net.VyreLoginManager;
import com.torrorio.vyre.protocol.DeviceIdentityRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<VyreLoginManager> loginManagerProvider;

  private final Provider<DeviceIdentityRepository> deviceIdentityRepositoryProvider;

  private LoginViewModel_Factory(Provider<VyreLoginManager> loginManagerProvider,
      Provider<DeviceIdentityRepository> deviceIdentityRepositoryProvider) {
    this.loginManagerProvider = loginManagerProvider;
    this.deviceIdentityRepositoryProvider = deviceIdentityRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // Providers are read afresh in constructor-argument order on each call, so whether two view
    // models share a dependency depends only on how that provider is bound.
    return newInstance(loginManagerProvider.get(), deviceIdentityRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(
      Provider<VyreLoginManager> loginManagerProvider,
      Provider<DeviceIdentityRepository> deviceIdentityRepositoryProvider) {
    return new LoginViewModel_Factory(loginManagerProvider, deviceIdentityRepositoryProvider);
  }

  public static LoginViewModel newInstance(VyreLoginManager loginManager,
      DeviceIdentityRepository deviceIdentityRepository) {
    return new LoginViewModel(loginManager, deviceIdentityRepository);
  }
}
