/*
 * Suspending contract to load, save or clear the stored TokenPair.
 */
package com.torrorio.vyre.auth

interface AuthTokenStore {
    suspend fun load(): TokenPair?
    suspend fun save(tokens: TokenPair)
    suspend fun clear()
}
