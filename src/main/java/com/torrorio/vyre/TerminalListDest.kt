/*
 * Navigation key with no arguments, used as the TERMINALS tab's start key.
 */
package com.torrorio.vyre

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object TerminalListDest : NavKey
