package com.torrorio.vyre.crypto

import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Vyre's end-to-end encryption on the JDK's own crypto: X25519 key agreement, HKDF-SHA256 and
 * AES-256-GCM. Public and private keys are raw 32-byte X25519 values. No Android dependency, so
 * the host side can seal and open with the same code.
 */
object CryptoService {

    /**
     * A key (or the tab params) sealed to one recipient: the AES-GCM ciphertext with its tag, the
     * 12-byte nonce, and the sender's one-off public key, base64 as the API carries it.
     */
    class Wrapped(
        val wrappedKey: ByteArray,
        val nonce: ByteArray,
        val ephemeralPublicKeyBase64: String,
    )

    /**
     * HKDF info of [wrapParams]; the host opens the params with [unwrap], an empty salt and this
     * info.
     */
    const val PARAMS_INFO = "vyre-tab-params-v1"

    private const val KEY_SIZE = 32
    private const val NONCE_SIZE = 12
    private const val TAG_BITS = 128

    // DER headers of an X25519 key (OID 1.3.101.110); the raw 32 bytes follow them.
    private val X509_PREFIX =
        byteArrayOf(0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x03, 0x21, 0x00)
    private val PKCS8_PREFIX =
        byteArrayOf(0x30, 0x2e, 0x02, 0x01, 0x00, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x04, 0x22, 0x04, 0x20)

    private val random = SecureRandom()

    /** The HKDF salt of a tab's key wraps: SHA-256 of its id, lower-cased as ids compare. */
    fun saltForTab(tabId: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(tabId.lowercase().toByteArray(Charsets.UTF_8))

    /** A fresh X25519 key pair. */
    fun generateKeyPair(): DeviceKeyStore.KeyPair {
        val pair = KeyPairGenerator.getInstance("X25519").generateKeyPair()
        // Both encodings end with the raw key.
        return DeviceKeyStore.KeyPair(pair.public.encoded.takeLastKey(), pair.private.encoded.takeLastKey())
    }

    /**
     * Seals [sessionKey] to [recipientPublicKey]: a one-off key pair agrees with the recipient,
     * HKDF over [salt] and [info] gives the AES key.
     */
    fun wrap(sessionKey: ByteArray, recipientPublicKey: ByteArray, salt: ByteArray, info: String): Wrapped {
        val ephemeral = generateKeyPair()
        val kek = deriveKey(ephemeral.privateKey, recipientPublicKey, salt, info)
        val nonce = ByteArray(NONCE_SIZE).also(random::nextBytes)
        return Wrapped(
            wrappedKey = aesGcm(Cipher.ENCRYPT_MODE, kek, nonce, sessionKey),
            nonce = nonce,
            ephemeralPublicKeyBase64 = Base64.getEncoder().encodeToString(ephemeral.publicKey),
        )
    }

    /**
     * Opens what [wrap] sealed, with the recipient's private key (a device's or the recovery
     * key) and the same [salt] and [info]. A wrong key fails the GCM tag check.
     */
    fun unwrap(
        wrappedKey: ByteArray,
        nonce: ByteArray,
        ephemeralPublicKey: ByteArray,
        recipientPrivateKey: ByteArray,
        salt: ByteArray,
        info: String,
    ): ByteArray {
        val kek = deriveKey(recipientPrivateKey, ephemeralPublicKey, salt, info)
        return aesGcm(Cipher.DECRYPT_MODE, kek, nonce, wrappedKey)
    }

    /** Seals new-tab params to the host device's public key (no salt, [PARAMS_INFO]). */
    fun wrapParams(params: ByteArray, recipientPublicKey: ByteArray): Wrapped =
        wrap(params, recipientPublicKey, ByteArray(0), PARAMS_INFO)

    /**
     * Encrypts a relay frame's content with the tab key: the 12-byte nonce (bytes 0-1 the
     * sender's participant id, 2-3 zero, 4-11 the counter, big-endian), then the ciphertext.
     */
    fun encryptContent(key: ByteArray, participantId: Int, counter: Long, plaintext: ByteArray): ByteArray {
        val nonce = ByteBuffer.allocate(NONCE_SIZE)
            .putShort(participantId.toShort())
            .putShort(0)
            .putLong(counter)
            .array()
        return nonce + aesGcm(Cipher.ENCRYPT_MODE, key, nonce, plaintext)
    }

    /** Opens what [encryptContent] sealed, reading the nonce from its first 12 bytes. */
    fun decryptContent(key: ByteArray, sealed: ByteArray): ByteArray =
        aesGcm(
            Cipher.DECRYPT_MODE,
            key,
            sealed.copyOfRange(0, NONCE_SIZE),
            sealed.copyOfRange(NONCE_SIZE, sealed.size),
        )

    private fun deriveKey(privateKey: ByteArray, publicKey: ByteArray, salt: ByteArray, info: String): ByteArray {
        val factory = KeyFactory.getInstance("XDH")
        val agreement = KeyAgreement.getInstance("XDH")
        agreement.init(factory.generatePrivate(PKCS8EncodedKeySpec(PKCS8_PREFIX + privateKey)))
        agreement.doPhase(factory.generatePublic(X509EncodedKeySpec(X509_PREFIX + publicKey)), true)
        return hkdfSha256(agreement.generateSecret(), salt, info)
    }

    /** RFC 5869 with one output block, which is exactly one 32-byte key. */
    private fun hkdfSha256(ikm: ByteArray, salt: ByteArray, info: String): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        // An absent salt is HashLen zero bytes (RFC 5869, 2.2).
        mac.init(SecretKeySpec(if (salt.isEmpty()) ByteArray(KEY_SIZE) else salt, "HmacSHA256"))
        val prk = mac.doFinal(ikm)
        mac.init(SecretKeySpec(prk, "HmacSHA256"))
        return mac.doFinal(info.toByteArray(Charsets.UTF_8) + 1.toByte())
    }

    private fun aesGcm(mode: Int, key: ByteArray, nonce: ByteArray, input: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, nonce))
        return cipher.doFinal(input)
    }

    private fun ByteArray.takeLastKey(): ByteArray = copyOfRange(size - KEY_SIZE, size)
}
