/*
 * Pairs the name string used as BindsModule's lazy map key with a field of
 * NotificationListViewModel's type.
 */
package com.torrorio.vyre.feature.notifications;

public final class NotificationListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NotificationListViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrorio.vyre.feature.notifications.NotificationListViewModel";
}
