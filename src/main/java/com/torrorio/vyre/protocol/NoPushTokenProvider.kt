package com.torrorio.vyre.protocol

/**
 * Null provider: [currentToken] always returns null.
 */
object NoPushTokenProvider : PushTokenProvider {
    /**
     * Nothing suspends here, so the null comes back at once.
     */
    override suspend fun currentToken(): String? = null
}
