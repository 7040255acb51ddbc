/*
 * Wraps a single title string in a kotlinx.serialization class so it can be encoded and decoded.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class RenameTerminalSessionRequest(
    val title: String
)
