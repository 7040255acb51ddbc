/*
 * Connects one viewer to a terminal session through a relay transport. start polls the API for a
 * wrapped tab key and unwraps it with the device private key before it opens the socket. Inbound
 * frames are dispatched on their first byte. HELLO fixes the participant id, resets the send
 * counter and backoff, and replays a pending claim, a pause and any queued input. Hold-state
 * frames update holder status, then either settle a pending claim or try to take a free hold.
 * Disconnects reconnect with capped exponential backoff until stop is called, and only the claim
 * deadline and reclaim flag are marked volatile.
 */
package com.torrorio.vyre.protocol

import com.torrorio.vyre.auth.VyreOAuthConfig
import com.torrorio.vyre.crypto.CryptoService
import java.net.URLEncoder
import java.util.Base64
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Drives one viewer session against `/ws/terminals/{sessionId}`:
 *
 *  - Unwraps the per-tab key.
 *  - Sends INPUT / RESIZE frames and answers heartbeats.
 *  - Decrypts OUTPUT / SNAPSHOT frames.
 *  - Tracks the server's hold state.
 *  - Auto-reconnects with bounded exponential backoff.
 */
class TerminalStream(
    private val sessionId: String,
    private val viewerId: String,
    private val devicePrivateKey: ByteArray,
    private val vyreApi: VyreApiService,
    private val transportFactory: RelayTransportFactory,
    private val accessTokenProvider: suspend () -> String,
    private val events: TerminalStreamEvents,
    private val scope: CoroutineScope,
    private val nowMs: () -> Long = System::currentTimeMillis,
) {

    /**
     * Replaced on each openSocket and set to null by stop.
     */
    private var transport: RelayTransport? = null
    /**
     * Set from HELLO and cleared on every disconnect. While it is null, sendInput queues input and
     * isHolder only matches a hold whose holder id is also null.
     */
    private var participantId: Int? = null
    /**
     * Backoff exponent; reset to 0 by HELLO and incremented each time a reconnect is scheduled.
     */
    private var reconnectAttempt = 0
    private var reconnectJob: Job? = null
    /**
     * Once true, openSocket returns at once and disconnects report CLOSED instead of reconnecting.
     * Nothing resets it.
     */
    private var stopped = false
    /**
     * Incremented before each send, so the first frame after a HELLO is sealed with counter 1.
     */
    private var sendCounter: Long = 0
    /**
     * Unwrapped tab key, null until start succeeds. Inbound frames are dropped silently while it
     * is null.
     */
    private var kTab: ByteArray? = null
    private var holdState: HoldStateDto? = null

    /**
     * Holds input that arrived before the key, participant id or an open transport existed;
     * handleHello drains it.
     */
    private val pendingInput = ConcurrentLinkedQueue<ByteArray>()

    /** Take-over-tab state. The deadline is also the local give-up signal in
     *  [sendClaimAttempt] — once `nowMs() > deadline`, the flow bails with a
     *  friendly message instead of looping forever. */
    @Volatile private var claimDeadlineMs: Long? = null
    private var claimRetryJob: Job? = null
    @Volatile private var reclaimPending = false
    private val json = Json { ignoreUnknownKeys = true }

    val hold: HoldStateDto? get() = holdState
    /**
     * Example: with hold viewer/7, participant 7 gives true, but participant null after a drop
     * gives false unless reclaimPending is set.
     */
    fun isHolder(): Boolean {
        val h = holdState
        // Optimistic: until the relay confirms otherwise, a reclaim in flight
        // counts as holding.
        if (reclaimPending) return true
        if (h == null) return true
        return h.holderKind == "viewer" && h.holderParticipantId == participantId
    }
    /**
     * True from claimHold until settleClaim clears the deadline, or until stop does.
     */
    val claimPending: Boolean get() = claimDeadlineMs != null

    // ─────────── public API ───────────

    suspend fun start() {
        events.onStatusChange(StreamStatus.CONNECTING)
        try {
            // A wrap that is still missing after every poll becomes a user-facing error through
            // the catch below.
            val wrap = pollForKeyWrap() ?: throw IllegalStateException(
                "This device does not have access to this terminal yet."
            )
            // The unwrap uses a salt derived from sessionId and a fixed info string.
            val salt = CryptoService.saltForTab(sessionId)
            kTab = CryptoService.unwrap(
                wrappedKey = Base64.getDecoder().decode(wrap.wrappedKeyBase64),
                nonce = Base64.getDecoder().decode(wrap.nonceBase64),
                ephemeralPublicKey = Base64.getDecoder().decode(wrap.ephemeralPublicKey),
                recipientPrivateKey = devicePrivateKey,
                salt = salt,
                info = "vyre-tab-key-wrap-v1",
            )
        } catch (e: Exception) {
            events.onStatusChange(StreamStatus.ERROR)
            events.onError(e.message ?: "Failed to unlock this terminal.")
            return
        }
        // Reached only after a successful unwrap, so the socket never opens without kTab.
        openSocket()
    }

    suspend fun sendInput(bytes: ByteArray) {
        val key = kTab; val pid = participantId; val xport = transport
        // Queued bytes are encrypted later, with whatever counter is current when they are resent.
        if (key == null || pid == null || xport == null || !xport.isOpen()) {
            pendingInput.add(bytes)
            return
        }
        sendCounter += 1
        val sealed = CryptoService.encryptContent(key, pid, sendCounter, bytes)
        // Frame layout: one opcode byte, then the sealed bytes.
        val frame = ByteArray(1 + sealed.size).also {
            it[0] = RelayFrameType.DATA
            sealed.copyInto(it, 1)
        }
        xport.send(frame)
    }

    fun resize(cols: Int, rows: Int) {
        // Unlike input, a resize is dropped rather than queued when there is no open transport.
        val xport = transport ?: return
        if (!xport.isOpen()) return
        val payload = """{"cols":$cols,"rows":$rows}""".toByteArray()
        val frame = ByteArray(1 + payload.size).also {
            it[0] = RelayFrameType.RESIZE
            payload.copyInto(it, 1)
        }
        xport.send(frame)
    }

    fun claimHold() {
        // Guards against re-entry: a second call while a claim is pending does nothing.
        if (claimDeadlineMs != null) return
        // Example: called at 1000 ms, the deadline is 21000. Retries fire at 3500, 6000 … 21000,
        // all of which send. The next retry, near 23500, settles the claim as failed.
        claimDeadlineMs = nowMs() + CLAIM_TIMEOUT_MS
        events.onClaimPendingChange(true)
        // First send right away; the retry job re-sends until the claim
        // settles or the deadline passes.
        sendClaimAttempt()
        claimRetryJob = scope.launch {
            // Ends when settleClaim clears the deadline or stop cancels the job.
            while (claimDeadlineMs != null) {
                delay(CLAIM_RETRY_MS)
                sendClaimAttempt()
            }
        }
    }

    fun isDataPaused(): Boolean = isDataPausedFlag
    private var isDataPausedFlag: Boolean = false

    /** Asks the relay to pause or resume data delivery. */
    fun setDataPaused(paused: Boolean) {
        // Skips unchanged values, so repeated calls send no duplicate frames.
        if (isDataPausedFlag == paused) return
        // The flag is stored even while disconnected, and handleHello re-sends PAUSE_DATA on the
        // next connection.
        isDataPausedFlag = paused
        val xport = transport ?: return
        if (!xport.isOpen()) return
        xport.send(byteArrayOf(if (paused) RelayFrameType.PAUSE_DATA else RelayFrameType.RESUME_DATA))
        // On resume, take the hold if nobody holds it.
        if (!paused) takeIfFree()
    }

    fun stop() {
        // stopped is set before close, so the resulting disconnect reports CLOSED instead of
        // scheduling a reconnect.
        stopped = true
        reconnectJob?.cancel()
        claimRetryJob?.cancel()
        claimRetryJob = null
        claimDeadlineMs = null
        transport?.close()
        transport = null
    }

    // ─────────── key wrap poll ───────────

    private suspend fun pollForKeyWrap(): KeyWrapDto? {
        // Makes up to 6 attempts with a 500 ms wait between them and none after the last. At most
        // about 2.5 s passes before it returns null.
        val maxAttempts = 6
        val pollDelayMs = 500L
        var attempt = 0
        while (attempt < maxAttempts) {
            val wrap = vyreApi.getKeyWrapForDevice(sessionId, viewerId).bodyOrNullOn404()
            if (wrap != null) return wrap
            attempt++
            if (attempt < maxAttempts) {
                delay(pollDelayMs)
            }
        }
        return null
    }

    // ─────────── transport ───────────

    internal suspend fun openSocket() {
        // A reconnect job that fires after stop does nothing.
        if (stopped) return
        val bearer = accessTokenProvider()
        // The bearer token and viewer id are URL-encoded into the query string.
        var url = "${VyreOAuthConfig.WS_BASE_URL}/ws/terminals/$sessionId?access_token=${URLEncoder.encode(bearer, "UTF-8")}"
        url += "&viewerDeviceId=${URLEncoder.encode(viewerId, "UTF-8")}"

        val xport = transportFactory.create()
        // Assigned before connect, so listener callbacks and sendInput see the new transport.
        transport = xport
        xport.connect(url, object : RelayTransportListener {
            override fun onOpen() {
                // HELLO arrives next; nothing to do yet.
            }
            override fun onMessage(bytes: ByteArray) {
                // Empty frames are ignored. Otherwise byte 0 is the opcode and the rest is the
                // payload.
                if (bytes.isEmpty()) return
                val op = bytes[0]
                val payload = bytes.copyOfRange(1, bytes.size)
                when (op) {
                    RelayFrameType.HELLO -> handleHello(payload)
                    RelayFrameType.DATA -> handleData(payload)
                    RelayFrameType.SNAPSHOT -> handleSnapshot(payload)
                    RelayFrameType.HOLD_STATE -> handleHoldState(payload)
                    RelayFrameType.RESIZE, RelayFrameType.IMAGE_PASTE_ACK, RelayFrameType.PONG -> { /* ignored */ }
                    // Heartbeat: answer with a receipt.
                    RelayFrameType.PING -> transport?.send(byteArrayOf(RelayFrameType.PONG))
                    else -> { /* ignore */ }
                }
            }
            // Normal close and failure take the same path.
            override fun onClosed() = handleDisconnect()
            override fun onFailure(t: Throwable) = handleDisconnect()
        })
    }

    private fun handleHello(payload: ByteArray) {
        val obj = json.parseToJsonElement(String(payload, Charsets.UTF_8)).jsonObject
        // A HELLO without participantId throws here, before any of the state below is reset.
        participantId = obj["participantId"]!!.jsonPrimitive.int
        sendCounter = 0L  // counter restarts on each HELLO
        // Backoff resets only once a HELLO arrives, not when the socket merely opens.
        reconnectAttempt = 0
        events.onStatusChange(StreamStatus.OPEN)
        events.onHoldChange(isHolder(), holdState)
        // Retry any pending claim on the new connection.
        sendClaimAttempt()
        if (isDataPausedFlag) transport?.send(byteArrayOf(RelayFrameType.PAUSE_DATA))
        // Drain queued input.
        while (true) {
            val pending = pendingInput.poll() ?: break
            // Each chunk goes back through sendInput, which queues it again if the connection is
            // not ready.
            scope.launch { sendInput(pending) }
        }
    }

    private fun handleHoldState(payload: ByteArray) {
        val obj = json.parseToJsonElement(String(payload, Charsets.UTF_8)).jsonObject
        // Missing fields default to holder "host", zero sizes and time, empty strings and
        // holderAway false.
        val dto = HoldStateDto(
            holderKind = obj["holderKind"]?.jsonPrimitive?.content ?: "host",
            holderParticipantId = obj["holderParticipantId"]?.jsonPrimitive?.intOrNull,
            cols = obj["cols"]?.jsonPrimitive?.int ?: 0,
            rows = obj["rows"]?.jsonPrimitive?.int ?: 0,
            heldSinceUnixMs = obj["heldSinceUnixMs"]?.jsonPrimitive?.longOrNull ?: 0L,
            label = obj["label"]?.jsonPrimitive?.content ?: "",
            platform = obj["platform"]?.jsonPrimitive?.content ?: "",
            ip = obj["ip"]?.jsonPrimitive?.content ?: "",
            holderAway = obj["holderAway"]?.jsonPrimitive?.booleanOrNull ?: false,
        )
        holdState = dto
        // The server reported the hold — the reclaim-pending optimism ends here.
        reclaimPending = false
        events.onHoldChange(isHolder(), holdState)

        // Holding settles any pending claim as a success. Otherwise the stream tries to take the
        // hold if it is free.
        if (isHolder()) {
            settleClaim(ok = true)
        } else {
            takeIfFree()
        }
    }

    /**
     * Claims the hold when nobody holds it, unless data delivery is paused.
     */
    private fun takeIfFree() {
        if (isDataPausedFlag) return
        // Only a holderKind of "none" counts as free. A null hold state also returns here.
        if (holdState?.holderKind != "none") return
        if (!isHolder()) claimHold()
    }

    private fun sendClaimAttempt() {
        // Checks run in order: no pending claim, already holder (success), then past the deadline
        // (failure), before it sends anything.
        val deadline = claimDeadlineMs ?: return
        if (isHolder()) { settleClaim(ok = true); return }
        if (nowMs() > deadline) { settleClaim(ok = false); return }
        val xport = transport ?: return
        if (!xport.isOpen()) return
        xport.send(byteArrayOf(RelayFrameType.CLAIM_HOLD))
    }

    private fun settleClaim(ok: Boolean) {
        // Idempotent, so the retry loop, HELLO and hold-state handling can all call it safely.
        if (claimDeadlineMs == null) return
        claimDeadlineMs = null
        claimRetryJob?.cancel()
        claimRetryJob = null
        events.onClaimPendingChange(false)
        if (!ok) {
            // The failure message depends on whether the last hold state marked the holder as
            // away.
            val holderAway = holdState?.holderAway == true
            val msg = if (holderAway) {
                "That tab is still held by a device that just went offline. It frees up shortly — try again in a moment."
            } else {
                "Could not take over this tab. The host may be offline, or another surface just claimed it."
            }
            events.onClaimFailed(msg)
        }
    }

    private fun handleData(payload: ByteArray) =
        decryptInbound(RelayFrameType.DATA, payload, events::onOutput)

    private fun handleSnapshot(payload: ByteArray) =
        decryptInbound(RelayFrameType.SNAPSHOT, payload, events::onSnapshot)

    /**
     * A decrypt failure drops only this frame with a diagnostic. An exception thrown while
     * delivering is reported as an error instead.
     */
    private fun decryptInbound(opcode: Byte, payload: ByteArray, deliver: (ByteArray) -> Unit) {
        val key = kTab ?: return
        val plaintext = try {
            CryptoService.decryptContent(key, payload)
        } catch (e: Exception) {
            // Skip this frame only instead of tearing down the stream.
            events.onFrameDropped(
                "Some terminal output could not be decrypted and was skipped.",
                "${describeFrame(opcode, payload)}: ${e.message}",
            )
            return
        }
        try {
            deliver(plaintext)
        } catch (e: Exception) {
            events.onError(e.message ?: "Failed to render terminal output.")
        }
    }

    /** Summary of the frame header for diagnostics. Parses the
     *  sender participant id + counter out of the nonce. */
    private fun describeFrame(opcode: Byte, payload: ByteArray): String {
        // Reads the sender id from bytes 0–1 and the counter from bytes 4–11, both big-endian;
        // bytes 2–3 are skipped. Example: 00 07 … 00 2A gives senderPid=7 counter=42.
        if (payload.size < 12) {
            return "opcode=$opcode bytes=${payload.size} (no nonce)"
        }
        var sender = 0
        for (i in 0..1) sender = (sender shl 8) or (payload[i].toInt() and 0xFF)
        var counter = 0L
        for (i in 4..11) counter = (counter shl 8) or (payload[i].toLong() and 0xFF)
        return "opcode=$opcode senderPid=$sender counter=$counter bytes=${payload.size}"
    }

    private fun handleDisconnect() {
        // If we held the tab when the connection dropped, treat a reclaim as
        // pending until the next hold state arrives.
        if (!stopped) {
            // Computed before participantId is cleared, because isHolder compares against it. The
            // flag is true only if this viewer held a known hold.
            reclaimPending = isHolder() && holdState != null
        }
        participantId = null
        if (stopped) {
            events.onStatusChange(StreamStatus.CLOSED)
            return
        }
        events.onStatusChange(StreamStatus.RECONNECTING)
        scheduleReconnect()
    }

    private fun scheduleReconnect() {
        // delay = 500 × min(2^attempt, 30). Attempts 0 to 4 give 500, 1000, 2000, 4000 and 8000
        // ms. From attempt 5 the 2^5 = 32 is capped at 30, giving 15000 ms.
        val delayMs = (BASE_BACKOFF_MS * 2.0.pow(reconnectAttempt).coerceAtMost(MAX_BACKOFF_MS / BASE_BACKOFF_MS)).toLong()
        reconnectAttempt += 1
        reconnectJob = scope.launch {
            delay(delayMs)
            openSocket()
        }
    }

    companion object {
        private const val BASE_BACKOFF_MS = 500.0
        /**
         * Used only as the ratio cap in scheduleReconnect, 30 × BASE_BACKOFF_MS.
         */
        private const val MAX_BACKOFF_MS = 15_000L
        /** Hard cap on how long a CLAIM_HOLD loop runs before giving up and
         *  surfacing a "try again" message. */
        private const val CLAIM_TIMEOUT_MS = 20_000L
        /**
         * Interval between CLAIM_HOLD resends while a claim is pending.
         */
        private const val CLAIM_RETRY_MS = 2_500L
    }
}
