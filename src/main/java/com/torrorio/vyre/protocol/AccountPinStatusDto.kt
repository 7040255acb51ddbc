package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

/** Whether the signed-in user account has a PIN set. */
@Serializable
data class AccountPinStatusDto(
    val pinIsSet: Boolean,
)
