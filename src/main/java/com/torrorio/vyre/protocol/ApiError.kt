package com.torrorio.vyre.protocol

/**
 * Normalized API/transport error. [message] is the human-readable text,
 * [code] is the machine-readable discriminator (e.g. `mfa_required`),
 * and [status] is the HTTP status when available.
 */
data class ApiError(
    val message: String?,
    val code: String?,
    val status: Int?,
)
