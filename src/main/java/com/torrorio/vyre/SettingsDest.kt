/*
 * Navigation key with no arguments, used as the SETTINGS tab's start key.
 */
package com.torrorio.vyre

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object SettingsDest : NavKey
