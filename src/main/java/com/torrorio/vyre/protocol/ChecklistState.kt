package com.torrorio.vyre.protocol

/**
 * Progress of the checklist steps:
 *
 * - [signedIn] and [hasHost] are facts about the local session.
 * - [otherViewers] is how many other devices watch our hosts.
 * - [hasOpenedTab] is whether a tab has been opened.
 * - [pinSet] is whether the PIN step is complete.
 */
data class ChecklistState(
    val signedIn: Boolean,
    val hasHost: Boolean,
    val hasOpenedTab: Boolean,
    val otherViewers: Int,
    val pinSet: Boolean,
) {
    /** Whether [id]'s step is complete. Unknown ids count as undone. */
    fun isDone(id: String): Boolean = when (id) {
        "signedIn" -> signedIn
        "host" -> hasHost
        "otherDevice" -> otherViewers > 0
        "firstTab" -> hasOpenedTab
        "pin" -> pinSet
        else -> false
    }
}
