/*
 * Holds TerminalSessionListViewModel's class name for the key-set map; the typed field keeps that
 * class referenced.
 */
package com.torrorio.vyre.feature.terminal;

public final class TerminalSessionListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TerminalSessionListViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrorio.vyre.feature.terminal.TerminalSessionListViewModel";
}
