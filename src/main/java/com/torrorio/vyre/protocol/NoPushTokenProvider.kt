package com.torrorio.vyre.protocol

/**
 * Provider nulo: [currentToken] siempre devuelve null.
 */
object NoPushTokenProvider : PushTokenProvider {
    /**
     * Nothing suspends here, so the null comes back at once.
     */
    override suspend fun currentToken(): String? = null
}
