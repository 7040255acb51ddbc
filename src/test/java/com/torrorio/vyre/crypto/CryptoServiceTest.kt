/*
 * Checks CryptoService against primitives built by hand with the JDK. A tab key sealed with a
 * known X25519 shared secret, HKDF-SHA256 and AES-GCM must unwrap, and it must fail under the
 * wrong salt or info. wrap and wrapParams must round-trip for their recipient only, using fresh
 * randomness on each call. Content frames must carry their nonce in the clear and reject any
 * changed byte or wrong key.
 */
package com.torrorio.vyre.crypto

import java.nio.ByteBuffer
import java.util.Base64
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

/** The end-to-end encryption the tab params, the tab key wraps and the relay frames rest on. */
class CryptoServiceTest {

    /**
     * The info string for tab-key wraps; any other info, such as PARAMS_INFO, derives a different
     * key.
     */
    private val info = "vyre-tab-key-wrap-v1"

    /**
     * Turns hex text into bytes, two characters per byte.
     */
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /**
     * A single HMAC-SHA256, from which HKDF's extract and expand steps are built below.
     */
    private fun hmac(key: ByteArray, data: ByteArray) =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data)

    @Test
    fun unwrapOpensAStandardX25519HkdfAesGcmSeal() {
        // RFC 7748, 6.1: the sender's one-off key is Alice's, the device is Bob.
        val alicePublic = hex("8520f0098930a754748b7ddcb43ef75a0dbf3a0d26381af4eba4a98eaa9b4e6a")
        val bobPrivate = hex("5dab087e624a8a4b79e17f8b83800ee66f3bb1292618b6fd1c2f8b27ff88e0eb")
        val shared = hex("4a5d9d5ba4ce2de1728e3bf480350f25e07e21c947d19e3376f09b3c1e161742")
        val salt = CryptoService.saltForTab("tab-1")
        // RFC 5869 with one output block.
        val kek = hmac(hmac(salt, shared), info.toByteArray() + 1.toByte())
        val tabKey = ByteArray(32) { it.toByte() }
        val nonce = ByteArray(12) { 7 }
        // Seals the 32-byte key with a 128-bit tag, giving 48 bytes; the nonce is passed
        // separately, not prepended.
        val sealed = Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(kek, "AES"), GCMParameterSpec(128, nonce)) }
            .doFinal(tabKey)

        // unwrap gets only the sender's public key and the device's private key, so it must
        // compute the same shared secret itself.
        assertArrayEquals(tabKey, CryptoService.unwrap(sealed, nonce, alicePublic, bobPrivate, salt, info))
        // Another tab's salt or another info string derives a different key, which GCM reports as
        // a bad tag.
        assertThrows(AEADBadTagException::class.java) {
            CryptoService.unwrap(sealed, nonce, alicePublic, bobPrivate, CryptoService.saltForTab("tab-2"), info)
        }
        assertThrows(AEADBadTagException::class.java) {
            CryptoService.unwrap(sealed, nonce, alicePublic, bobPrivate, salt, CryptoService.PARAMS_INFO)
        }
    }

    @Test
    fun wrapAndWrapParamsOpenOnlyForTheRecipient() {
        val recipient = CryptoService.generateKeyPair()
        val other = CryptoService.generateKeyPair()
        val tabKey = ByteArray(32) { (it * 3).toByte() }
        val salt = CryptoService.saltForTab("tab-1")
        // wrap returns the ephemeral public key as base64, the nonce and the sealed bytes, which
        // are exactly unwrap's inputs.
        val w = CryptoService.wrap(tabKey, recipient.publicKey, salt, info)
        val ephemeral = Base64.getDecoder().decode(w.ephemeralPublicKeyBase64)
        assertArrayEquals(tabKey, CryptoService.unwrap(w.wrappedKey, w.nonce, ephemeral, recipient.privateKey, salt, info))
        assertThrows(AEADBadTagException::class.java) {
            CryptoService.unwrap(w.wrappedKey, w.nonce, ephemeral, other.privateKey, salt, info)
        }
        val again = CryptoService.wrap(tabKey, recipient.publicKey, salt, info)
        // Each wrap makes a new ephemeral key and a new nonce, so two wraps of the same key share
        // neither.
        assertFalse(again.ephemeralPublicKeyBase64 == w.ephemeralPublicKeyBase64 || again.nonce.contentEquals(w.nonce))

        // The host opens new-tab params with no salt and PARAMS_INFO.
        val params = """{"shell":"bash","cwd":"~","startupCommand":""}""".toByteArray()
        val p = CryptoService.wrapParams(params, recipient.publicKey)
        val pEphemeral = Base64.getDecoder().decode(p.ephemeralPublicKeyBase64)
        assertArrayEquals(
            params,
            CryptoService.unwrap(p.wrappedKey, p.nonce, pEphemeral, recipient.privateKey, ByteArray(0), CryptoService.PARAMS_INFO),
        )
    }

    @Test
    fun contentCarriesTheRelayNonceAndRejectsTampering() {
        val key = ByteArray(32) { 9 }
        val text = "ls -la\r".toByteArray()
        // Every byte of the counter differs, so the big-endian order can be checked byte by byte.
        val sealed = CryptoService.encryptContent(key, participantId = 0x0102, counter = 0x0A0B0C0D0E0F1011, plaintext = text)

        // As TerminalStream.describeFrame reads it: bytes 0-1 the sender, 4-11 the counter, big-endian.
        val nonce = ByteBuffer.wrap(sealed, 0, 12)
        assertEquals(0x0102, nonce.short.toInt())
        // Bytes 2-3 of the nonce are zero.
        assertEquals(0, nonce.short.toInt())
        assertEquals(0x0A0B0C0D0E0F1011, nonce.long)
        // The frame is a 12-byte nonce, ciphertext as long as the text and a 16-byte tag; for the
        // 7-byte command that is 35 bytes.
        assertEquals(12 + text.size + 16, sealed.size)
        assertArrayEquals(text, CryptoService.decryptContent(key, sealed))

        // Flips one bit in the nonce (index 1), the first ciphertext byte (12) and the last tag
        // byte. Each must fail, so the nonce read from the frame is bound by the tag too.
        for (i in listOf(1, 12, sealed.size - 1)) {
            val tampered = sealed.copyOf().also { it[i] = (it[i].toInt() xor 1).toByte() }
            assertThrows(AEADBadTagException::class.java) { CryptoService.decryptContent(key, tampered) }
        }
        // Decrypting with any other key fails in the same way.
        assertThrows(AEADBadTagException::class.java) { CryptoService.decryptContent(ByteArray(32), sealed) }
    }
}
