package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

/**
 * Carries the PIN to check, for verify and for remove.
 */
@Serializable
data class VerifyPinRequest(val pin: String)
