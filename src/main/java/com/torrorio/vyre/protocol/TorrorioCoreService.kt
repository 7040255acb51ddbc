package com.torrorio.vyre.protocol

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit interface for the Torrorio Core API.
 */
interface TorrorioCoreService {
    /**
     * Retrofit sends the Authorization header exactly as given, so callers must include the scheme
     * prefix themselves. The response is typed as a flat map of string values.
     */
    @GET("oauth/userinfo")
    suspend fun userInfo(
        @Header("Authorization") bearerToken: String,
    ): Map<String, String>

    /** Refreshes the auth session (POST /api/auth/refresh). */
    @POST("api/auth/refresh")
    suspend fun refresh(@Body req: RefreshRequestDto): RefreshResponseDto

    /** Fetches the recovery public key (GET /api/recovery/public-key?appSlug=...). */
    @GET("api/recovery/public-key")
    suspend fun getRecoveryPublicKey(@Query("appSlug") appSlug: String): RecoveryPublicKeyDto

    /** Requests a recovery grant (POST /api/recovery/grant). */
    @POST("api/recovery/grant")
    suspend fun requestRecoveryGrant(@Query("appSlug") appSlug: String): RecoveryGrantDto
}
