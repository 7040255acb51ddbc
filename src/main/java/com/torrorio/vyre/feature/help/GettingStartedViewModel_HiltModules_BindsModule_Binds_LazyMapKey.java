/*
 * Pairs the name string used as BindsModule's lazy map key with a field of
 * GettingStartedViewModel's type.
 */
package com.torrorio.vyre.feature.help;

public final class GettingStartedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static GettingStartedViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrorio.vyre.feature.help.GettingStartedViewModel";
}
