package com.torrorio.vyre.feature.settings;

/**
 * Holds the class name used as the lazy map key.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SavedCommandsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Must stay equal to SavedCommandsViewModel's fully qualified name, because the lazy key is
  // matched on this string.
  public static String lazyClassKeyName = "com.torrorio.vyre.feature.settings.SavedCommandsViewModel";

  @SuppressWarnings({
      "KotlinInternal",
      "unused"
  })
  static SavedCommandsViewModel keepFieldType;
}
