package com.torrorio.vyre.feature.terminal

/** One terminal tab in the tab strip. */
data class TerminalTabSummary(
    val sessionId: String,
    val title: String,
    val live: Boolean,
    /** New output arrived since this tab was last attached. */
    val unread: Boolean,
    /** The tab's session is parked. */
    val parked: Boolean,
)
