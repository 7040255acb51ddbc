/*
 * Serializable record of an id, label, command text, and creation and update times, all held as
 * unchecked strings.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class SavedCommandDto(
    val id: String,
    val label: String,
    val commandText: String,
    val createdAt: String,
    val updatedAt: String
)
