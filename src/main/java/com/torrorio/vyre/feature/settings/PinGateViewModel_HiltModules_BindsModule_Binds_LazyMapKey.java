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
public final class PinGateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Must stay equal to PinGateViewModel's fully qualified name, because the lazy key is matched on
  // this string.
  public static String lazyClassKeyName = "com.torrorio.vyre.feature.settings.PinGateViewModel";

  @SuppressWarnings({
      "KotlinInternal",
      "unused"
  })
  static PinGateViewModel keepFieldType;
}
