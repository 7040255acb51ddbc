/*
 * Serializable payload pairing a display label with the command text to save.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class SavedCommandRequest(
    val label: String,
    val commandText: String,
)
