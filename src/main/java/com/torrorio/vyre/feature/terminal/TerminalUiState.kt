package com.torrorio.vyre.feature.terminal

import androidx.compose.ui.text.AnnotatedString
import com.torrorio.vyre.protocol.HoldStateDto
import com.torrorio.vyre.protocol.StreamStatus

/**
 * UI state for one terminal view. The defaults describe a view whose stream is still connecting:
 * empty output, no error or note, no peeking, and this client counted as holder while [hold] is
 * still null.
 */
data class TerminalUiState(
    val status: StreamStatus = StreamStatus.CONNECTING,
    val output: AnnotatedString = AnnotatedString(""),
    /** Terminal failure text; null while the view is alive. */
    val errorMessage: String? = null,
    /** A transient status note that does not end the view, distinct from
     *  the terminal [errorMessage]. Null when nothing to note. */
    val transientError: String? = null,
    /** The tool the session is currently on; null until known. */
    val currentTool: String? = null,
    /** Whether this client currently holds the work hold. Starts true. */
    val isHolder: Boolean = true,
    /** The last hold state seen from the server; null until one arrives. */
    val hold: HoldStateDto? = null,
    /** An explicit claim of control is in flight. */
    val claimPending: Boolean = false,
    /** A one-shot claim failure message. Null when nothing to report. */
    val claimFailure: String? = null,
    /** Viewing another session's screen without input. */
    val peeking: Boolean = false,
    /** The stream ended because authentication is needed again. */
    val needsReauth: Boolean = false,
)
