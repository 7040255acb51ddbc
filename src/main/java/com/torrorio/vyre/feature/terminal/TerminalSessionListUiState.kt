package com.torrorio.vyre.feature.terminal

import com.torrorio.vyre.protocol.TerminalSessionDto

/**
 * Sealed, so a when over these three states needs no else branch.
 */
sealed interface TerminalSessionListUiState {
    data object Loading : TerminalSessionListUiState
    data class Error(val message: String) : TerminalSessionListUiState
    /** [offlineHostIds] — IDs of host devices that are offline; rows for sessions on these hosts
     *  are shown as not online. */
    data class Loaded(
        val sessions: List<TerminalSessionDto>,
        val offlineHostIds: Set<String> = emptySet(),
    ) : TerminalSessionListUiState
}
