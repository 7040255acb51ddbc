package com.torrorio.vyre.protocol

import retrofit2.http.GET

/**
 * Retrofit interface for the update feed.
 */
interface UpdateFeedService {
    /** The latest Android release (GET /api/releases/android). */
    @GET("api/releases/android")
    suspend fun androidRelease(): AndroidReleaseFeed
}
