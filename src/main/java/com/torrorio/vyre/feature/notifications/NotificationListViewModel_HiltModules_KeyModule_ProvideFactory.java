/*
 * Exposes KeyModule.provide for NotificationListViewModel as a Dagger factory of Boolean, boxing
 * its true on each get call.
 */
package com.torrorio.vyre.feature.notifications;

import dagger.internal.Factory;

public final class NotificationListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NotificationListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NotificationListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialised on the first create call, so the single shared instance is built
   * lazily and exactly once under JVM class-initialisation rules.
   */
  private static final class InstanceHolder {
    static final NotificationListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NotificationListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
