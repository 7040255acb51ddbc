package com.torrorio.vyre.net

import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.auth.TokenPair
import com.torrorio.vyre.protocol.RefreshRequestDto
import com.torrorio.vyre.protocol.TorrorioCoreService
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401 by refreshing the token pair once through [refreshService] (the unauthenticated
 * client), saving the new pair and retrying with its access token. When the refresh fails it
 * calls [onRefreshFailed] (sign-out) and lets the 401 through.
 */
class RefreshAuthenticator(
    private val tokenStore: AuthTokenStore,
    private val refreshService: TorrorioCoreService,
    private val onRefreshFailed: suspend () -> Unit,
) : Authenticator {

    // Synchronized, so parallel 401s refresh once and the rest retry with the pair it saved.
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? = runBlocking {
        // A retry that was answered 401 again is not refreshed a second time.
        if (response.priorResponse != null) return@runBlocking null
        val tokens = tokenStore.load() ?: return@runBlocking null
        val sentBearer = response.request.header("Authorization")
        val fresh = if (sentBearer != "Bearer ${tokens.accessToken}") {
            // Another call refreshed while this one was in flight.
            tokens
        } else {
            try {
                val refreshed = refreshService.refresh(RefreshRequestDto(tokens.refreshToken))
                TokenPair(accessToken = refreshed.accessToken, refreshToken = refreshed.refreshToken)
                    .also { tokenStore.save(it) }
            } catch (e: Exception) {
                onRefreshFailed()
                return@runBlocking null
            }
        }
        response.request.newBuilder()
            .header("Authorization", "Bearer ${fresh.accessToken}")
            .build()
    }
}
