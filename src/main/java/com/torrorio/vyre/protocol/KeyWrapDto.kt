/*
 * Serializable record of one key-wrap entry: recipientId may be null, and every other field is
 * required.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class KeyWrapDto(
    val id: String,
    val recipientType: String,
    val recipientId: String?,
    val wrappedKeyBase64: String,
    val ephemeralPublicKey: String,
    val nonceBase64: String,
)
