package com.torrorio.vyre.protocol

/**
 * Abstraction over the platform push token.
 */
interface PushTokenProvider {
    /**
     * May return null, so callers must handle a missing token. Call it from a coroutine.
     */
    suspend fun currentToken(): String?
}
