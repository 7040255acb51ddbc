/*
 * Carries one notification as serialized data; detail, host device, terminal session and read time
 * may be absent.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDto(
    val id: String,
    val type: String,
    val title: String,
    val detail: String?,
    val hostDeviceId: String?,
    val terminalSessionId: String?,
    val createdAt: String,
    val readAt: String?,
)
