/*
 * Holds the Getting started checklist and whether it has loaded.
 */
package com.torrorio.vyre.feature.help

import com.torrorio.vyre.protocol.ChecklistState

data class GettingStartedUiState(
    val checklist: ChecklistState,
    val loaded: Boolean
)
