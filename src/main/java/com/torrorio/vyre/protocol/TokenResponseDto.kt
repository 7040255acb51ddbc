/*
 * Serializable token pair; token_type falls back to Bearer when absent.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponseDto(
    val access_token: String,
    val refresh_token: String,
    val token_type: String = "Bearer",
)
