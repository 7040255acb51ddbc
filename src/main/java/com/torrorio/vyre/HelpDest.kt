/*
 * Serializable navigation key whose defaults open tab "START" with nothing focused.
 */
package com.torrorio.vyre

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class HelpDest(
    val tab: String = "START",
    val focusItem: String? = null,
) : NavKey
