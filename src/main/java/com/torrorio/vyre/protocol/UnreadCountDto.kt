package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

/** Body of the unread-count call: how many notifications have no readAt yet. */
@Serializable
data class UnreadCountDto(
    val count: Int,
)
