/*
 * Serializable request carrying a wrapped key, ephemeral public key and nonce for a recipient.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

/**
 * With no default value, recipientId may be null but must still be present when decoding.
 */
@Serializable
data class CreateKeyWrapRequest(
    val recipientType: String,
    val recipientId: String?,
    val wrappedKeyBase64: String,
    val ephemeralPublicKey: String,
    val nonceBase64: String,
)
