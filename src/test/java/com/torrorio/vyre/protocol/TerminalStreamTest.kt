/*
 * Drives a TerminalStream over a fake relay. stream() builds and starts a stream whose tab key
 * comes from a wrap made for a fresh device key pair. A proxy API serves that wrap and answers
 * only getKeyWrapForDevice. The fake transport captures the listener, so tests can inject relay
 * frames, and it records every frame sent. The events collect decoded output and the header of
 * each dropped-frame detail. hello() injects an opcode-4 frame that gives the stream its
 * participant id, which it needs before input goes out.
 */
package com.torrorio.vyre.protocol

import com.torrorio.vyre.crypto.CryptoService
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

/** The relay frames' sealing with the tab key: the nonce's sender and counter, queued input, dropped frames. */
class TerminalStreamTest {

    /**
     * A fixed tab key lets the tests seal and open frames themselves.
     */
    private val tabKey = ByteArray(32) { it.toByte() }
    private val sent = mutableListOf<ByteArray>()
    private val outputs = mutableListOf<String>()
    private val dropped = mutableListOf<String>()
    /**
     * Set when start() calls connect; hello and the tests push frames through it.
     */
    private lateinit var relay: RelayTransportListener

    /** A started stream whose tab key was wrapped for this device, on a transport that records what it sends. */
    private fun stream(): TerminalStream {
        val device = CryptoService.generateKeyPair()
        // Uses the same salt and info string as the stub host's wrap, so the stream can unwrap the
        // key with device.privateKey.
        val w = CryptoService.wrap(tabKey, device.publicKey, CryptoService.saltForTab("tab-1"), "vyre-tab-key-wrap-v1")
        val b64 = Base64.getEncoder()
        val wrap = KeyWrapDto("w", "Viewer", "me", b64.encodeToString(w.wrappedKey), w.ephemeralPublicKeyBase64, b64.encodeToString(w.nonce))
        // Any API call other than getKeyWrapForDevice fails this check, so start() may make only
        // that call.
        val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VyreApiService::class.java)) { _, method, _ ->
            check(method.name == "getKeyWrapForDevice") { method.name }
            Response.success(wrap)
        } as VyreApiService
        val transport = object : RelayTransport {
            override fun connect(url: String, listener: RelayTransportListener) { relay = listener }
            override fun send(bytes: ByteArray) { sent += bytes }
            override fun close() {}
            override fun isOpen() = true
        }
        val events = object : TerminalStreamEvents {
            override fun onOutput(bytes: ByteArray) { outputs += String(bytes) }
            override fun onStatusChange(status: StreamStatus) {}
            // Keeps only the text before the first colon of the detail, which is the frame header
            // the tests compare.
            override fun onFrameDropped(message: String, detail: String) { dropped += detail.substringBefore(':') }
        }
        // Unconfined runs launched work on the calling thread until it first suspends, so injected
        // frames take effect before the asserts.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        return TerminalStream("tab-1", "me", device.privateKey, api, { transport }, { "token" }, events, scope)
            .also { runBlocking { it.start() } }
    }

    private fun hello(participantId: Int) = relay.onMessage(byteArrayOf(4) + """{"participantId":$participantId}""".toByteArray())

    @Test
    fun aFrameThatDoesNotOpenIsSkippedWithItsSenderAndCounter() {
        stream()
        hello(5)
        // The sender 258 needs more than one byte and the counter 2^40+7 needs more than 32 bits,
        // so the expected header checks that both are read at full width.
        val sealed = CryptoService.encryptContent(tabKey, 258, (1L shl 40) + 7, "hi".toByteArray())
        // Changing the last byte makes the sealed frame fail to open.
        relay.onMessage(byteArrayOf(0) + sealed.copyOf().also { it[it.size - 1] = (it.last() + 1).toByte() })
        // A three-byte body is too short to hold a nonce.
        relay.onMessage(byteArrayOf(0, 1, 2, 3))
        relay.onMessage(byteArrayOf(0) + sealed)
        assertEquals(listOf("hi"), outputs)
        val header = "opcode=0 senderPid=258 counter=${(1L shl 40) + 7} bytes=${sealed.size}"
        // The intact copy still opens after the bad ones. The tampered frame is reported with its
        // sender, counter and size, and the short one as having no nonce.
        assertEquals(listOf(header, "opcode=0 bytes=3 (no nonce)"), dropped)
    }

    @Test
    fun inputWaitsForHelloThenIsSealedWithTheParticipantAndACounterFromOne() {
        val stream = stream()
        runBlocking { stream.sendInput("a".toByteArray()) }
        // Before any hello there is no participant id, so the input is held rather than sent.
        assertEquals(0, sent.size)
        hello(258)
        runBlocking { stream.sendInput("b".toByteArray()) }
        // A new participant id restarts the counter, so "c" goes out with counter 1.
        hello(6)
        runBlocking { stream.sendInput("c".toByteArray()) }
        val opened = sent.map { frame ->
            val body = frame.copyOfRange(1, frame.size)
            // The test reads the sender as a short at offset 0 of the body and the counter as a
            // long at offset 4.
            val nonce = ByteBuffer.wrap(body)
            "${frame[0]} ${nonce.getShort(0)} ${nonce.getLong(4)} ${String(CryptoService.decryptContent(tabKey, body))}"
        }
        // "a", queued before the hello, goes out first with counter 1 once 258 is known.
        assertEquals(listOf("0 258 1 a", "0 258 2 b", "0 6 1 c"), opened)
    }
}
