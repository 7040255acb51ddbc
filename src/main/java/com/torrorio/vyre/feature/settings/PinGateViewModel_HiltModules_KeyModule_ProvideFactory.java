/*
 * Dagger factory behind KeyModule's key-set entry. Both get() and provide() delegate to
 * PinGateViewModel_HiltModules.KeyModule.provide(), so they return true, and create() hands out a
 * single instance because nothing varies between uses.
 */
package com.torrorio.vyre.feature.settings;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class PinGateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PinGateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PinGateViewModel_HiltModules.KeyModule.provide();
  }

  // INSTANCE is created lazily on the first create() call, once, by JVM class initialisation.
  private static final class InstanceHolder {
    static final PinGateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PinGateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
