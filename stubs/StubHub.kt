// Stands in for the Vyre service's SignalR hub at /hubs/vyre: the negotiate call, then the JSON hub
// protocol over a WebSocket, pushing SessionsChanged, SavedCommandsChanged, NotificationCreated,
// DeviceOnline and DeviceOffline to every connected client when the data change.
package com.torrorio.vyre.stubs

import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okio.ByteString

/** Connected hub clients; [server] is the lock over them as over all the stand-in's state. */
class StubHub(private val server: StubServer) {

    /** Sockets past the handshake. */
    private val clients = LinkedHashSet<WebSocket>()

    fun route(c: StubServer.Call): MockResponse? {
        c.on("POST", "hubs/vyre/negotiate")?.let {
            val token = UUID.randomUUID().toString()
            return server.ok(
                buildJsonObject {
                    put("connectionId", UUID.randomUUID().toString())
                    put("connectionToken", token)
                    put("negotiateVersion", 1)
                    put("availableTransports", JsonArray(listOf(buildJsonObject { put("transport", "WebSockets") })))
                },
            )
        }
        c.on("GET", "hubs/vyre")?.let { return MockResponse().withWebSocketUpgrade(Client()) }
        return null
    }

    /** One invocation (type 1) of [target] on every client. */
    fun send(target: String, vararg arguments: JsonElement) {
        val message = buildJsonObject {
            put("type", 1)
            put("target", target)
            put("arguments", JsonArray(arguments.toList()))
        }
        clients.forEach { it.send("$message$RS") }
    }

    /** How many clients are connected now (past the handshake). */
    val connected: Int get() = clients.size

    /** Closes and forgets the clients, as a restarted service does. */
    fun reset() {
        clients.forEach { it.close(1001, "The service restarted.") }
        clients.clear()
    }

    /** Keeps the clients' server timeout from running out. */
    fun ping() = clients.forEach { it.send("""{"type":6}$RS""") }

    private inner class Client : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            synchronized(server) { text.split(RS).filter { it.isNotBlank() }.forEach { answer(webSocket, it) } }
        }

        private fun answer(webSocket: WebSocket, record: String) {
            val message = server.json.parseToJsonElement(record).jsonObject
            if ("protocol" in message) {
                // The handshake: only the JSON protocol is spoken here.
                if (message["protocol"]?.jsonPrimitive?.content == "json") {
                    webSocket.send("{}$RS")
                    clients += webSocket
                } else {
                    webSocket.send("""{"error":"Only the json protocol is supported."}$RS""")
                    webSocket.close(1000, null)
                }
            } else if (message["type"]?.jsonPrimitive?.intOrNull == CLOSE) {
                webSocket.close(1000, null)
            }
            // Pings (6) and anything else need no answer.
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            synchronized(server) { clients -= webSocket }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            synchronized(server) { clients -= webSocket }
        }
    }

    private companion object {
        const val RS = "\u001e"
        const val CLOSE = 7
    }
}
