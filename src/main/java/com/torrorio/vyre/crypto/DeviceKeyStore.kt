package com.torrorio.vyre.crypto

/**
 * Holds this device's X25519 identity key pair, made once and kept across launches.
 */
interface DeviceKeyStore {
    /** Both halves as raw 32-byte X25519 values. */
    data class KeyPair(
        val publicKey: ByteArray,
        val privateKey: ByteArray,
    )

    /** The stored pair, or a new one generated and stored on first use. */
    fun getOrCreateKeyPair(): KeyPair
}
