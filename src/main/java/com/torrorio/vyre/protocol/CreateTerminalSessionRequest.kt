/*
 * Serializable request to open a titled terminal session on one host device.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

/**
 * keyWraps may be absent when decoding, and then defaults to an empty list.
 */
@Serializable
data class CreateTerminalSessionRequest(
    val hostDeviceId: String,
    val title: String,
    val encryptedParamsBase64: String,
    val encryptedParamsNonceBase64: String,
    val encryptedParamsEphemeralPublicKey: String,
    val keyWraps: List<CreateKeyWrapRequest> = emptyList(),
)
