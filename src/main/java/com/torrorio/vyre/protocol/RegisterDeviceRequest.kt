/*
 * Serializable device registration body; platform and fcmToken default to null, so callers may
 * leave them out.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceRequest(
    val name: String,
    val devicePublicKey: String,
    val platform: String? = null,
    val fcmToken: String? = null,
)
