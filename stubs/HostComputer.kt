// Stands in for the user's host computer and the terminal relay: one host device with its own
// X25519 key pair. It opens the tab params sealed to its key, makes each tab key and wraps it for
// every registered viewer and for the recovery key, and runs a small echo shell (typed text comes
// back as output after an ANSI-coloured prompt) behind the relay socket /ws/terminals/{id}.
package com.torrorio.vyre.stubs

import com.torrorio.vyre.crypto.CryptoService
import com.torrorio.vyre.protocol.CreateKeyWrapRequest
import com.torrorio.vyre.protocol.HostDeviceDto
import com.torrorio.vyre.protocol.RelayFrameType
import com.torrorio.vyre.protocol.ShellOptionDto
import com.torrorio.vyre.protocol.TabCreationParams
import com.torrorio.vyre.protocol.TerminalSessionDto
import com.torrorio.vyre.protocol.ViewerDto
import com.torrorio.vyre.stubs.StubServer.Companion.b64
import com.torrorio.vyre.stubs.StubServer.Companion.now
import com.torrorio.vyre.stubs.StubServer.Companion.unb64
import java.util.UUID
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okio.ByteString
import okio.ByteString.Companion.toByteString

/** The host's tabs and their relay sockets; [server] is the lock over them. */
class HostComputer(private val server: StubServer) {

    val keys = CryptoService.generateKeyPair()
    private val id = UUID.randomUUID().toString()
    private val tabs = HashMap<String, Tab>()

    /** This host as the service lists it (also after it was revoked there). */
    lateinit var device: HostDeviceDto
        private set

    /** Closes every tab and comes back online with its seed device record. */
    fun reset(): HostDeviceDto {
        tabs.keys.toList().forEach(::close)
        device = HostDeviceDto(
            id, "Workstation", "Linux", 8, now(), now(), isOnline = true, devicePublicKey = b64(keys.publicKey),
            shells = listOf(ShellOptionDto("bash", "Bash"), ShellOptionDto("zsh", "Zsh")),
        )
        return device
    }

    /** Goes online or offline (announced on the hub) and advertises [shells]. */
    fun update(online: Boolean?, shells: List<ShellOptionDto>?) {
        device = device.copy(isOnline = online ?: device.isOnline, lastSeenAt = now(), shells = shells)
        server.hostDevices.replaceAll { if (it.id == id) device else it }
        if (online == null) return
        server.hub.send(if (online) "DeviceOnline" else "DeviceOffline", JsonPrimitive(id))
        // Back online, it takes the tabs queued for it.
        if (online) {
            server.sessions.replaceAll { _, s -> if (s.status == "Pending" && s.hostDeviceId == id) take(s) else s }
            server.hub.send("SessionsChanged")
        }
    }

    /** Opens the params sealed to this host, makes the tab key, wraps it and starts the shell. */
    fun take(session: TerminalSessionDto): TerminalSessionDto {
        val params = try {
            val opened = CryptoService.unwrap(
                unb64(session.encryptedParamsBase64), unb64(session.encryptedParamsNonceBase64),
                unb64(session.encryptedParamsEphemeralPublicKey), keys.privateKey, ByteArray(0),
                CryptoService.PARAMS_INFO,
            )
            server.json.decodeFromString<TabCreationParams>(String(opened))
        } catch (e: Exception) {
            return session.copy(status = "Exited", exitedAt = now(), exitCode = 1)
        }
        val key = ByteArray(32).also(server.random::nextBytes)
        val recipients = server.viewers.map { Triple("Viewer", it.id, it.devicePublicKey) } +
            Triple("Recovery", null, b64(server.recovery.publicKey))
        for ((type, recipientId, publicKey) in recipients) {
            val w = CryptoService.wrap(key, unb64(publicKey), CryptoService.saltForTab(session.id), WRAP_INFO)
            server.addWrap(
                session.id,
                CreateKeyWrapRequest(type, recipientId, b64(w.wrappedKey), w.ephemeralPublicKeyBase64, b64(w.nonce)),
            )
        }
        val tab = Tab(key, params.shell, params.cwd.ifBlank { "~" })
        tabs[session.id] = tab
        tab.output("\u001b[1;36mVyre host\u001b[0m ${device.name}: ${params.shell} in ${tab.cwd}\r\n${tab.prompt()}")
        if (params.startupCommand.isNotBlank()) tab.type(params.startupCommand + "\r")
        return session.copy(status = "Active", lastActiveAt = now())
    }

    fun close(sessionId: String) {
        tabs.remove(sessionId)?.peers?.toList()?.forEach { it.socket.close(1000, "The terminal was closed.") }
    }

    /** Ends every relay socket, as a relay restart would; the viewers reconnect. */
    fun dropSockets() = tabs.values.flatMap { it.peers.toList() }.forEach { it.socket.close(1012, "Relay restarting") }

    /** Someone typed at the host's own keyboard: the host takes the hold of [sessionId]. */
    fun holdAtHost(sessionId: String) {
        tabs[sessionId]?.hold("host", null, device.name, device.platform)
    }

    fun ping() = tabs.values.forEach { tab -> tab.peers.forEach { it.send(RelayFrameType.PING, ByteArray(0)) } }

    fun route(c: StubServer.Call): MockResponse? {
        val (sessionId) = c.on("GET", "ws/terminals/*") ?: return null
        val tab = tabs[sessionId] ?: return server.error(404, "This terminal is not running.")
        val viewer = server.viewers.firstOrNull { it.id == c.url.queryParameter("viewerDeviceId") }
            ?: return server.error(403, "This device is not a registered viewer.")
        return MockResponse().withWebSocketUpgrade(tab.Peer(viewer))
    }

    /** One running tab: its key, the output so far (the snapshot), the hold and the viewers. */
    private inner class Tab(val key: ByteArray, val shell: String, val cwd: String) {
        val peers = ArrayList<Peer>()
        private val screen = StringBuilder()
        private val line = StringBuilder()
        private var counter = 0L
        private var nextParticipant = HOST_PARTICIPANT + 1
        private var holder = Triple("none", null as Int?, "")
        private var holderPlatform = ""
        private var heldSince = 0L
        private var cols = 80
        private var rows = 24

        fun prompt() = "\u001b[1;32m${server.userId}@workstation\u001b[0m:\u001b[1;34m$cwd\u001b[0m$ "

        /** The tty: echoes what is typed, answers each line by echoing it back, then prompts. */
        fun type(input: String) {
            val out = StringBuilder()
            for (ch in input) when {
                ch == '\r' -> {
                    out.append("\r\n")
                    if (line.isNotBlank()) out.append(line).append("\r\n")
                    line.clear()
                    out.append(prompt())
                }
                ch == '\u007f' || ch == '\b' -> if (line.isNotEmpty()) {
                    line.setLength(line.length - 1)
                    out.append("\b \b")
                }
                ch == '\u0003' -> out.append("^C\r\n").append(prompt()).also { line.clear() }
                ch == '\n' -> {}
                ch < ' ' -> out.append('^').append(ch + 64)
                else -> out.append(ch).also { line.append(ch) }
            }
            output(out.toString())
        }

        fun output(text: String) {
            screen.append(text)
            if (screen.length > MAX_SCREEN) screen.delete(0, screen.length - MAX_SCREEN)
            val sealed = seal(text)
            peers.filter { !it.paused }.forEach { it.send(RelayFrameType.DATA, sealed) }
        }

        fun seal(text: String) = CryptoService.encryptContent(key, HOST_PARTICIPANT, ++counter, text.toByteArray())

        fun hold(kind: String, participant: Int?, label: String, platform: String) {
            holder = Triple(kind, participant, label)
            holderPlatform = platform
            heldSince = System.currentTimeMillis()
            peers.forEach { it.sendHold() }
        }

        /** A viewer's end of the relay socket. */
        inner class Peer(private val viewer: ViewerDto) : WebSocketListener() {
            lateinit var socket: WebSocket
            private var participant = 0
            var paused = false

            fun send(type: Byte, payload: ByteArray) {
                socket.send((byteArrayOf(type) + payload).toByteString())
            }

            fun sendHold() = send(
                RelayFrameType.HOLD_STATE,
                buildJsonObject {
                    put("holderKind", holder.first)
                    put("holderParticipantId", holder.second)
                    put("cols", cols)
                    put("rows", rows)
                    put("heldSinceUnixMs", heldSince)
                    put("label", holder.third)
                    put("platform", holderPlatform)
                    put("ip", "127.0.0.1")
                    put("holderAway", false)
                }.toString().toByteArray(),
            )

            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(server) {
                    socket = webSocket
                    participant = nextParticipant++
                    peers += this
                    send(RelayFrameType.HELLO, """{"participantId":$participant}""".toByteArray())
                    sendHold()
                    send(RelayFrameType.SNAPSHOT, seal(screen.toString()))
                }
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                synchronized(server) { handle(bytes.toByteArray()) }
            }

            private fun handle(frame: ByteArray) {
                if (frame.isEmpty()) return
                val payload = frame.copyOfRange(1, frame.size)
                val holding = holder.second == participant
                when (frame.firstOrNull()) {
                    // Only the holder's input reaches the shell, and only while the host is up.
                    RelayFrameType.DATA -> if (holding && device.isOnline) {
                        runCatching { CryptoService.decryptContent(key, payload) }.onSuccess { type(String(it)) }
                    }
                    RelayFrameType.RESIZE -> if (holding) {
                        val size = server.json.parseToJsonElement(String(payload)).jsonObject
                        cols = size.getValue("cols").jsonPrimitive.int
                        rows = size.getValue("rows").jsonPrimitive.int
                        peers.forEach { it.sendHold() }
                    }
                    RelayFrameType.CLAIM_HOLD -> hold("viewer", participant, viewer.name, viewer.platform)
                    RelayFrameType.PAUSE_DATA -> paused = true
                    RelayFrameType.RESUME_DATA -> {
                        paused = false
                        send(RelayFrameType.SNAPSHOT, seal(screen.toString()))
                    }
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                left()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = left()

            /** A holder that leaves frees the hold. */
            private fun left() {
                synchronized(server) {
                    if (peers.remove(this) && holder.second == participant) hold("none", null, "", "")
                }
            }
        }
    }

    private companion object {
        const val HOST_PARTICIPANT = 1
        const val MAX_SCREEN = 64 * 1024
        const val WRAP_INFO = "vyre-tab-key-wrap-v1"
    }
}
