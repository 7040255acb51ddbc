/*
 * Serializable navigation key with no arguments; as a data object, it has exactly one instance.
 */
package com.torrorio.vyre

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object SavedCommandsDest : NavKey
