package com.torrorio.vyre.net

import com.torrorio.vyre.auth.AuthTokenStore
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Injects `Authorization: Bearer <access-token>` onto outgoing requests. The pair is read on each
 * request; proceeds unauthenticated when nothing's stored.
 */
class AuthInterceptor(private val tokenStore: AuthTokenStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Blocks the OkHttp call thread until the store load finishes. A null pair or null access
        // token sends the request unchanged.
        val accessToken = runBlocking { tokenStore.load() }?.accessToken
        val request =
            if (accessToken != null) {
                // header() replaces any Authorization value the caller already set.
                chain.request().newBuilder()
                    .header("Authorization", "Bearer $accessToken")
                    .build()
            } else {
                chain.request()
            }
        return chain.proceed(request)
    }
}
