package com.torrorio.vyre.net

import com.torrorio.vyre.protocol.RelayTransport
import com.torrorio.vyre.protocol.RelayTransportListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

/**
 * [RelayTransport] over an OkHttp WebSocket: binary frames both ways, with [userAgent] as the
 * User-Agent of the upgrade request. Callbacks arrive on OkHttp's reader thread.
 */
class OkHttpRelayTransport(
    private val client: OkHttpClient,
    private val userAgent: String,
) : RelayTransport {
    @Volatile
    private var socket: WebSocket? = null

    @Volatile
    private var open = false

    override fun connect(url: String, listener: RelayTransportListener) {
        val request = Request.Builder().url(url).header("User-Agent", userAgent).build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                open = true
                listener.onOpen()
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                listener.onMessage(bytes.toByteArray())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answering the peer's close frame lets OkHttp finish the close and call onClosed.
                open = false
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                open = false
                listener.onClosed()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                open = false
                listener.onFailure(t)
            }
        })
    }

    override fun send(bytes: ByteArray) {
        socket?.send(bytes.toByteString())
    }

    override fun close() {
        open = false
        socket?.close(1000, null)
    }

    override fun isOpen(): Boolean = open
}
