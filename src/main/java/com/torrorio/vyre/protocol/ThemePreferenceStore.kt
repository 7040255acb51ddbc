package com.torrorio.vyre.protocol

/**
 * A persistence seam for the theme preference.
 */
interface ThemePreferenceStore {
    /**
     * Must always return a mode, because the return type is non-null.
     */
    fun load(): ThemeMode
    fun save(mode: ThemeMode)
}
