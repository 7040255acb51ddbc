/*
 * Serializable pair of Base64 strings holding a recovery private and public key.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class RecoveryGrantDto(
    val privateKeyBase64: String,
    val publicKeyBase64: String,
)
