package com.torrorio.vyre;

/**
 * The key is held as a class-name string. Renaming or moving SessionViewModel must keep this
 * string in step.
 */
public final class SessionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SessionViewModel keepFieldType;

  /**
   * This class represents a lazy {@link dagger.multibindings.ClassKey}.
   */
  public static String lazyClassKeyName = "com.torrorio.vyre.SessionViewModel";
}
