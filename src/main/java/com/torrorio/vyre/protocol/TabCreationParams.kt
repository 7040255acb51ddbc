/*
 * Serializable new-tab settings: shell id, working directory and startup command.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class TabCreationParams(
    val shell: String,
    val cwd: String,
    val startupCommand: String,
)
