package com.torrorio.vyre.feature.terminal

import com.torrorio.vyre.protocol.TerminalSessionDto

/** UI state for the terminal tab strip. */
data class TerminalTabsUiState(
    val tabs: List<TerminalTabSummary> = emptyList(),
    val activeSessionId: String? = null,
    /** Host sessions the user can open a tab onto. */
    val openable: List<TerminalSessionDto> = emptyList(),
)
