/*
 * Theme choices that ThemePreferenceStore loads and saves: system, dark, light.
 */
package com.torrorio.vyre.protocol

enum class ThemeMode { SYSTEM, DARK, LIGHT }
