package com.torrorio.vyre.auth

/**
 * The OAuth access token (sent as the bearer) and the refresh token that renews it.
 */
data class TokenPair(
    val accessToken: String,
    val refreshToken: String,
)
