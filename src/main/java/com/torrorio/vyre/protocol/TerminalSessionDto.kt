/*
 * Serializable record of a terminal session hosted on a device, with its timing, exit result and
 * encrypted parameters carried as Base64 text.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

/**
 * Under default kotlinx Json settings, only isBusy and currentTool may be absent from input;
 * nullable fields without defaults must still appear.
 */
@Serializable
data class TerminalSessionDto(
    val id: String,
    val hostDeviceId: String,
    val hostDeviceName: String,
    val title: String,
    val status: String,
    val createdAt: String,
    val lastActiveAt: String?,
    val exitedAt: String?,
    val exitCode: Int?,
    val requestExpiresAt: String?,
    val encryptedParamsBase64: String,
    val encryptedParamsNonceBase64: String,
    val encryptedParamsEphemeralPublicKey: String,
    val isBusy: Boolean = false,
    val currentTool: String? = null,
)
