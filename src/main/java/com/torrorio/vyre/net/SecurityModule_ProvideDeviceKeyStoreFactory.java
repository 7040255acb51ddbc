/*
 * Supplies the DeviceKeyStore that SecurityModule builds from a Context. create() holds the
 * Context provider, and each get() resolves it and calls the static provideDeviceKeyStore. A null
 * from SecurityModule ends in a NullPointerException. The returned store is one input to the
 * DeviceIdentityRepository factory.
 */
package com.torrorio.vyre.net;

import android.content.Context;

import com.torrorio.vyre.crypto.DeviceKeyStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class SecurityModule_ProvideDeviceKeyStoreFactory implements Factory<DeviceKeyStore> {
  private final Provider<Context> contextProvider;

  private SecurityModule_ProvideDeviceKeyStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceKeyStore get() {
    return provideDeviceKeyStore(contextProvider.get());
  }

  public static SecurityModule_ProvideDeviceKeyStoreFactory create(
      Provider<Context> contextProvider) {
    return new SecurityModule_ProvideDeviceKeyStoreFactory(contextProvider);
  }

  public static DeviceKeyStore provideDeviceKeyStore(Context context) {
    return Preconditions.checkNotNullFromProvides(SecurityModule.INSTANCE.provideDeviceKeyStore(context));
  }
}
