/*
 * Closed set of PIN check outcomes; only LockedOut carries data, an optional retry delay in
 * seconds.
 */
package com.torrorio.vyre.protocol

sealed interface PinVerifyResult {
    data object Ok : PinVerifyResult

    data object Invalid : PinVerifyResult

    data object SessionExpired : PinVerifyResult

    data class LockedOut(
        val retryAfterSeconds: Int?,
    ) : PinVerifyResult
}
