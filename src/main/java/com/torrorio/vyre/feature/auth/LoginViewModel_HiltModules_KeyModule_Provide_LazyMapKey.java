/*
 * Pairs the name string used as KeyModule's lazy map key with a field of LoginViewModel's type.
 */
package com.torrorio.vyre.feature.auth;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrorio.vyre.feature.auth.LoginViewModel";
}
