package com.torrorio.vyre;

/**
 * This string must equal SessionViewModel's fully qualified name, like its BindsModule
 * counterpart.
 */
public final class SessionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SessionViewModel keepFieldType;

  /**
   * This class represents a lazy {@link dagger.multibindings.ClassKey}.
   */
  public static String lazyClassKeyName = "com.torrorio.vyre.SessionViewModel";
}
