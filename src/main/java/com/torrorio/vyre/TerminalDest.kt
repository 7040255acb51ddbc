/*
 * Navigation key whose sessionId and title are serialized with it, and equal fields make equal
 * keys.
 */
package com.torrorio.vyre

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class TerminalDest(val sessionId: String, val title: String) : NavKey
