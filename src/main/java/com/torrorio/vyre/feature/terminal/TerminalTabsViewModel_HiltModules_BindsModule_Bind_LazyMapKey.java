/*
 * Holds TerminalTabsViewModel's class name as the assisted-map key; the typed field keeps that
 * class referenced.
 */
package com.torrorio.vyre.feature.terminal;

public final class TerminalTabsViewModel_HiltModules_BindsModule_Bind_LazyMapKey {
  static TerminalTabsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrorio.vyre.feature.terminal.TerminalTabsViewModel";
}
