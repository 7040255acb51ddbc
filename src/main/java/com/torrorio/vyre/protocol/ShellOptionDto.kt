/*
 * Serializable shell choice with an identifier and a display name.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class ShellOptionDto(
    val id: String,
    val name: String,
)
