/*
 * Holds one serializable host device record: identity, platform, tab limit, timestamps, online
 * state, public key and optional shells.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

/**
 * Input without a shells field still decodes, because that field defaults to null.
 */
@Serializable
data class HostDeviceDto(
    val id: String,
    val name: String,
    val platform: String,
    val concurrentTabLimit: Int,
    val createdAt: String,
    val lastSeenAt: String?,
    val isOnline: Boolean,
    val devicePublicKey: String,
    val shells: List<ShellOptionDto>? = null,
)
