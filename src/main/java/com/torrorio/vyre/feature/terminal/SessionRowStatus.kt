package com.torrorio.vyre.feature.terminal

import com.torrorio.vyre.protocol.TerminalSessionDto

/** The status line and tone a session row shows for its current state. */
data class SessionRowStatus(
    val subtitle: String,
    val statusWord: String,
    val tone: SessionTone,
)

/** [hostOnline] tells whether the session's device is online; when it isn't, "Active" and
 *  "Pending" sessions are shown as offline. */
fun sessionRowStatus(session: TerminalSessionDto, hostOnline: Boolean): SessionRowStatus {
    // True for any Active or Pending session whether or not the host is online; hostOnline is
    // combined on the next line.
    val activeOrPending = session.status == "Active" || session.status == "Pending"
    val offline = !hostOnline && activeOrPending
    val subtitle = when {
        session.status == "Active" && !hostOnline -> "Device offline"
        session.status == "Pending" && !hostOnline -> "Queued until the device is online"
        else -> session.currentTool ?: sessionSubtitleFallback(session)
    }
    // Offline tone is only for Active; a Pending session on an offline host keeps Pending tone
    // while its status word reads "Offline".
    val tone = when {
        session.status == "Active" && !hostOnline -> SessionTone.Offline
        session.status == "Active" && session.isBusy -> SessionTone.Busy
        session.status == "Active" -> SessionTone.Active
        session.status == "Exited" -> SessionTone.Exited
        else -> SessionTone.Pending
    }
    return SessionRowStatus(
        subtitle = subtitle,
        statusWord = if (offline) "Offline" else session.status,
        tone = tone,
    )
}

private fun sessionSubtitleFallback(session: TerminalSessionDto): String = when (session.status) {
    "Active" -> if (session.isBusy) "Running…" else "Idle"
    "Pending" -> "Connecting…"
    "Exited" -> "Exited"
    "Closed" -> "Closed"
    else -> session.status
}
