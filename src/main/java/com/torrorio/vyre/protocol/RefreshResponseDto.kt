/*
 * Holds the access and refresh token strings as a kotlinx-serializable data class.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class RefreshResponseDto(
    val accessToken: String,
    val refreshToken: String,
)
