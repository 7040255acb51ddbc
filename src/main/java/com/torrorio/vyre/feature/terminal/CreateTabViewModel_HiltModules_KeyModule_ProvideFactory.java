/*
 * Supplies KeyModule.provide's true marker as a Dagger Factory of Boolean. create always returns
 * one shared instance, which InstanceHolder builds the first time that holder class is
 * initialized.
 */
package com.torrorio.vyre.feature.terminal;

import dagger.internal.Factory;

public final class CreateTabViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CreateTabViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CreateTabViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CreateTabViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateTabViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
