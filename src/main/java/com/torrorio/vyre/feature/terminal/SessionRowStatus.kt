package com.torrorio.vyre.feature.terminal

/** The status line and tone a session row shows for its current state. */
data class SessionRowStatus(
    val subtitle: String,
    val statusWord: String,
    val tone: SessionTone,
)
