/*
 * Pairs the current PIN with its replacement in one serializable request.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class ChangePinRequest(
    val currentPin: String,
    val newPin: String,
)
