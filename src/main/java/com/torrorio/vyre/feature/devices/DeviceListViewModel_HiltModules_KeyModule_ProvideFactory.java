/*
 * Exposes KeyModule.provide for DeviceListViewModel as a Dagger factory of Boolean, boxing its
 * true on each get call.
 */
package com.torrorio.vyre.feature.devices;

import dagger.internal.Factory;

public final class DeviceListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeviceListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeviceListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialised on the first create call, so the single shared instance is built
   * lazily and exactly once under JVM class-initialisation rules.
   */
  private static final class InstanceHolder {
    static final DeviceListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeviceListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
