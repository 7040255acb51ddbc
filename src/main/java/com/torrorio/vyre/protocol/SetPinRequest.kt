/*
 * Serializable request body carrying the PIN to set, as a string.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class SetPinRequest(val pin: String)
