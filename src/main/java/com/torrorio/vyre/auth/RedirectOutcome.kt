package com.torrorio.vyre.auth

/** What [OAuthRedirect.resolve] made of a redirect URL. */
sealed interface RedirectOutcome {
    /** The authorization code, its state matching the pending request. */
    data class Code(val code: String) : RedirectOutcome

    /** The user or the server refused: the redirect's `error` and `error_description`. */
    data class Denied(val error: String, val description: String?) : RedirectOutcome

    /** A code arrived, but no sign-in was started. */
    data object NoPendingRequest : RedirectOutcome

    /** The returned state (null when absent) is not the one the pending request sent. */
    data class StateMismatch(val returnedState: String?) : RedirectOutcome

    /** Neither an error nor a code. */
    data object Malformed : RedirectOutcome
}
