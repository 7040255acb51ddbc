/*
 * Argument-free navigation key that kotlinx.serialization can save and restore.
 */
package com.torrorio.vyre

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object DevicesDest : NavKey
