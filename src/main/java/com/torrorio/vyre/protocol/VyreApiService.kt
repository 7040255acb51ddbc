/*
 * Declares the Retrofit suspend endpoints for devices, terminal sessions and their key-wraps, the
 * account recovery PIN, notifications and saved commands, plus an extension that turns a 404 into
 * null. Methods that return Response hand the status code to the caller instead of throwing on a
 * non-2xx reply. The key-wrap lookups pair with bodyOrNullOn404, so a missing wrap reads as null.
 * Paths are relative and resolve against the base URL the Retrofit instance is built with.
 */
package com.torrorio.vyre.protocol

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface VyreApiService {

    @POST("api/devices/viewer")
    suspend fun registerViewer(@Body req: RegisterDeviceRequest): ViewerDto

    @GET("api/devices")
    suspend fun listDevices(): DeviceListDto

    @GET("api/terminal-sessions")
    suspend fun listTerminalSessions(): List<TerminalSessionDto>

    @POST("api/terminal-sessions")
    suspend fun createTerminalSession(@Body req: CreateTerminalSessionRequest): TerminalSessionDto

    @POST("api/terminal-sessions/{id}/close")
    suspend fun closeTerminalSession(@Path("id") id: String)

    /**
     * Returns the raw Response so a 404 (no wrap for this device) can be told apart from other
     * failures through bodyOrNullOn404.
     */
    @GET("api/terminal-sessions/{id}/key-wraps/{recipientDeviceId}")
    suspend fun getKeyWrapForDevice(
        @Path("id") sessionId: String,
        @Path("recipientDeviceId") recipientDeviceId: String,
    ): Response<KeyWrapDto>

    /**
     * Same pattern as the per-device lookup, with the literal segment recovery in place of a
     * recipient device id.
     */
    @GET("api/terminal-sessions/{id}/key-wraps/recovery")
    suspend fun getRecoveryKeyWrap(@Path("id") sessionId: String): Response<KeyWrapDto>

    /**
     * Has no response body, so a non-error status is the only sign of success.
     */
    @POST("api/terminal-sessions/{id}/key-wraps")
    suspend fun addKeyWrap(
        @Path("id") sessionId: String,
        @Body req: CreateKeyWrapRequest,
    )

    /**
     * Session ids that already have a key-wrap stored for [recipientDeviceId].
     */
    @GET("api/terminal-sessions/key-wraps/{recipientDeviceId}")
    suspend fun listSessionIdsWithKeyWrap(
        @Path("recipientDeviceId") recipientDeviceId: String,
    ): List<String>

    /** Register a new recovery PIN for this account. */
    @POST("api/account-pin")
    suspend fun setAccountPin(@Body req: SetPinRequest)

    /** Verify the recovery PIN. */
    @POST("api/account-pin/verify")
    suspend fun verifyAccountPin(@Body req: VerifyPinRequest): Response<Unit>

    /** Replace the recovery PIN. */
    @PUT("api/account-pin")
    suspend fun changeAccountPin(@Body req: ChangePinRequest): Response<Unit>

    /** Remove the recovery PIN; the request body carries the PIN to verify. */
    @HTTP(method = "DELETE", path = "api/account-pin", hasBody = true)
    suspend fun removeAccountPin(@Body req: VerifyPinRequest): Response<Unit>

    @GET("api/account-pin/status")
    suspend fun getAccountPinStatus(): AccountPinStatusDto

    @DELETE("api/devices/host/{id}")
    suspend fun revokeHostDevice(@Path("id") id: String)

    @DELETE("api/devices/viewer/{id}")
    suspend fun revokeViewer(@Path("id") id: String)

    /**
     * Calling this with no argument sends take=50 as a query parameter.
     */
    @GET("api/notifications")
    suspend fun listNotifications(@Query("take") take: Int = 50): List<NotificationDto>

    @GET("api/notifications/unread-count")
    suspend fun getUnreadNotificationCount(): UnreadCountDto

    @POST("api/notifications/{id}/read")
    suspend fun markNotificationRead(@Path("id") id: String)

    @POST("api/notifications/read-all")
    suspend fun markAllNotificationsRead()

    /**
     * The request body carries the new name, and the path id picks the session to rename.
     */
    @PATCH("api/terminal-sessions/{id}")
    suspend fun renameTerminalSession(
        @Path("id") id: String,
        @Body req: RenameTerminalSessionRequest,
    )

    @GET("api/saved-commands")
    suspend fun listSavedCommands(): List<SavedCommandDto>

    @POST("api/saved-commands")
    suspend fun createSavedCommand(@Body req: SavedCommandRequest): SavedCommandDto

    /**
     * Takes the same request body as create; the path id picks the command to replace, and the
     * updated record comes back.
     */
    @PUT("api/saved-commands/{id}")
    suspend fun updateSavedCommand(
        @Path("id") id: String,
        @Body req: SavedCommandRequest,
    ): SavedCommandDto

    @DELETE("api/saved-commands/{id}")
    suspend fun deleteSavedCommand(@Path("id") id: String)
}

/** null on HTTP 404; throws HttpException on any other failure. */
fun <T> Response<T>.bodyOrNullOn404(): T? = when {
    // 404 is checked before isSuccessful, so a 404 gives null, a 200 gives body() (itself null
    // when the reply has no body), and a 500 throws HttpException.
    code() == 404 -> null
    isSuccessful -> body()
    else -> throw HttpException(this)
}
