/*
 * Supplies KeyModule.provide's true marker as a Dagger Factory of Boolean. create always returns
 * one shared instance, created when the private InstanceHolder class is first initialized, so no
 * further objects are made.
 */
package com.torrorio.vyre.feature.terminal;

import dagger.internal.Factory;

public final class TerminalSessionListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TerminalSessionListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TerminalSessionListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TerminalSessionListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TerminalSessionListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
