/*
 * Serializable viewer-device record from the API, carrying its public key; lastSeenAt may be null.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class ViewerDto(
    val id: String,
    val name: String,
    val platform: String,
    val createdAt: String,
    val lastSeenAt: String?,
    val devicePublicKey: String,
)
