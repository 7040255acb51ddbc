/*
 * Serializable holder carrying one Base64 string for a recovery public key.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class RecoveryPublicKeyDto(
    val publicKeyBase64: String,
)
