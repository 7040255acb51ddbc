/*
 * Pairs the name string used as BindsModule's lazy map key with a field of DeviceListViewModel's
 * type.
 */
package com.torrorio.vyre.feature.devices;

public final class DeviceListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DeviceListViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrorio.vyre.feature.devices.DeviceListViewModel";
}
