package com.torrorio.vyre.net

import android.util.Log

import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.protocol.NotificationDto
import com.torrorio.vyre.protocol.SavedCommandChangeDto
import com.torrorio.vyre.protocol.VyreHubClient
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder

import io.reactivex.rxjava3.core.Single

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * [VyreHubClient] backed by the SignalR Java client. Holds a single
 * reference-counted connection; hub events are emitted into shared flows.
 */
@Singleton
class SignalRVyreHubClient @Inject constructor(
    private val tokenStore: AuthTokenStore,
) : VyreHubClient {

    /**
     * There is no replay: events with no collector are dropped, and tryEmit also drops once 16 are
     * buffered for a slow collector.
     */
    private val _notificationCreated = MutableSharedFlow<NotificationDto>(extraBufferCapacity = 16)
    override val notificationCreated: SharedFlow<NotificationDto> = _notificationCreated.asSharedFlow()

    private val _sessionsChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 16)
    override val sessionsChanged: SharedFlow<Unit> = _sessionsChanged.asSharedFlow()

    private val _savedCommandsChanged = MutableSharedFlow<SavedCommandChangeDto>(extraBufferCapacity = 16)
    override val savedCommandsChanged: SharedFlow<SavedCommandChangeDto> = _savedCommandsChanged.asSharedFlow()

    private val _deviceOnline = MutableSharedFlow<String>(extraBufferCapacity = 16)
    override val deviceOnline: SharedFlow<String> = _deviceOnline.asSharedFlow()

    private val _deviceOffline = MutableSharedFlow<String>(extraBufferCapacity = 16)
    override val deviceOffline: SharedFlow<String> = _deviceOffline.asSharedFlow()

    private var connection: HubConnection? = null
    private var refCount = 0

    /**
     * Every acquire needs one matching release. Only the first call in a cycle, or the first after
     * a failed start, builds and starts the connection.
     */
    @Synchronized
    override fun acquire() {
        refCount += 1
        if (connection != null) return

        val conn = HubConnectionBuilder.create("https://api.service.example/hubs/vyre")
            .withAccessTokenProvider(
                Single.defer {
                    Single.just(runBlocking { tokenStore.load()?.accessToken ?: "" })
                }
            )
            .build()

        // Handlers are registered before start(), so events sent right after connecting are not
        // missed.
        conn.on("NotificationCreated", { dto: NotificationDto -> _notificationCreated.tryEmit(dto) }, NotificationDto::class.java)
        conn.on("SavedCommandsChanged", { dto: SavedCommandChangeDto -> _savedCommandsChanged.tryEmit(dto) }, SavedCommandChangeDto::class.java)
        conn.on("SessionsChanged", { _sessionsChanged.tryEmit(Unit) })
        conn.on("DeviceOnline", { id: String -> _deviceOnline.tryEmit(id) }, String::class.java)
        conn.on("DeviceOffline", { id: String -> _deviceOffline.tryEmit(id) }, String::class.java)

        // Set before start completes, so an acquire during connecting reuses it. A failed start
        // drops it, so the next acquire builds a fresh connection.
        connection = conn
        conn.start().subscribe(
            {},
            {
                synchronized(this) { if (connection === conn) connection = null }
                Log.e("VyreHubClient", "VyreHub connection failed", it)
            },
        )
    }

    @Synchronized
    override fun release() {
        // Clamped so an unmatched release cannot drive the count negative.
        refCount = maxOf(0, refCount - 1)
        if (refCount > 0) return
        // Clearing the field makes the next acquire build a fresh connection.
        connection?.stop()
        connection = null
    }
}
