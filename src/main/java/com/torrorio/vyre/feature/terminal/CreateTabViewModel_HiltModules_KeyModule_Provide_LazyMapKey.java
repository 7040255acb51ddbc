/*
 * Names CreateTabViewModel as a string key for the key-set map; the typed field keeps the class
 * referenced.
 */
package com.torrorio.vyre.feature.terminal;

public final class CreateTabViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CreateTabViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrorio.vyre.feature.terminal.CreateTabViewModel";
}
