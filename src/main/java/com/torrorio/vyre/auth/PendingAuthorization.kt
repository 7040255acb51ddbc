package com.torrorio.vyre.auth

/**
 * The in-flight PKCE authorization this client started: [state] is
 * compared against the redirect's `state` on resolve to reject CSRF,
 * [codeVerifier] is the RFC 7636 PKCE verifier matching the challenge
 * sent to the authorize endpoint.
 */
data class PendingAuthorization(
    val state: String,
    val codeVerifier: String,
)
