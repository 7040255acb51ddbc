/*
 * Wraps the PIN endpoints of the API service and keeps a local verified-until deadline, which
 * successful setup or verification pushes forward by the idle timeout. Removal clears that
 * deadline, while change leaves it untouched. Verification maps HTTP status codes to result cases
 * and reads a retry delay from the body of a lockout response.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.json.Json

/**
 * Encapsulates the app-wide PIN workflow.
 *
 * State is kept in memory only: callers gate sensitive operations on
 * [isCurrentlyVerified], which invalidates when the idle timeout expires or
 * the user locks manually.
 */
class PinRepository(
    private val vyreApi: VyreApiService,
    private val idleTimeoutMinutes: Long = 15L,
) {
    // Epoch millis until which the PIN counts as verified. 0 means locked.
    private var verifiedUntilMillis: Long = 0L
    /**
     * Ignores unknown keys so that a lockout body with extra fields still yields its retry delay.
     */
    private val json = Json { ignoreUnknownKeys = true }

    val isCurrentlyVerified: Boolean
        get() = System.currentTimeMillis() < verifiedUntilMillis

    suspend fun getStatus(): AccountPinStatusDto = vyreApi.getAccountPinStatus()

    suspend fun setup(pin: String) {
        vyreApi.setAccountPin(SetPinRequest(pin))
        markVerifiedByServer()
    }

    suspend fun verify(pin: String): PinVerifyResult {
        val response = vyreApi.verifyAccountPin(VerifyPinRequest(pin))
        // Any status other than 200, 401 or 429 counts as a wrong PIN, and that includes server
        // errors.
        return when (response.code()) {
            200 -> {
                markVerifiedByServer()
                PinVerifyResult.Ok
            }
            401 -> PinVerifyResult.SessionExpired
            429 -> {
                // A missing or unparsable body gives a null delay rather than an exception.
                val retryAfter = parseRetryAfter(response.errorBody()?.string())
                PinVerifyResult.LockedOut(retryAfter)
            }
            else -> PinVerifyResult.Invalid
        }
    }

    suspend fun change(currentPin: String, newPin: String): Boolean =
        vyreApi.changeAccountPin(ChangePinRequest(currentPin, newPin)).isSuccessful

    suspend fun remove(pin: String): Boolean {
        val response = vyreApi.removeAccountPin(VerifyPinRequest(pin))
        if (response.isSuccessful) {
            lock()
        }
        return response.isSuccessful
    }

    fun markVerifiedLocally() {
        // With the default 15 minutes the deadline lands 900,000 ms ahead; calling again resets it
        // rather than adding to it.
        verifiedUntilMillis = System.currentTimeMillis() + idleTimeoutMinutes * 60_000
    }

    fun lock() {
        verifiedUntilMillis = 0L
    }

    private fun markVerifiedByServer() {
        markVerifiedLocally()
    }

    private fun parseRetryAfter(body: String?): Int? {
        if (body == null) return null
        return try {
            json.decodeFromString(LockoutBody.serializer(), body).retryAfterSeconds
        } catch (_: Throwable) {
            null
        }
    }
}
