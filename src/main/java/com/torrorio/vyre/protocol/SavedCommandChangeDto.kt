/*
 * Pairs a changeType string, which the code leaves unrestricted, with one SavedCommandDto for
 * serialization.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class SavedCommandChangeDto(
    val changeType: String,
    val command: SavedCommandDto
)
