package com.torrorio.vyre.security

import android.content.Context
import android.content.SharedPreferences

import com.torrorio.vyre.crypto.CryptoService
import com.torrorio.vyre.crypto.DeviceKeyStore

import java.util.Base64

/**
 * [DeviceKeyStore] backed by the Android keystore: the X25519 private key lives in app-private
 * shared preferences sealed with a keystore AES key, the public key beside it in the clear.
 */
class KeystoreDeviceIdentityStore(
    context: Context,
) : DeviceKeyStore {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("vyre_device_identity", Context.MODE_PRIVATE)

    private val sealingKey = KeystoreAesKey("vyre_device_identity")

    // Synchronized, so two first calls cannot each generate and store a different pair.
    @Synchronized
    override fun getOrCreateKeyPair(): DeviceKeyStore.KeyPair {
        val publicKey = prefs.getString(KEY_PUBLIC, null)
        val sealedPrivateKey = prefs.getString(KEY_PRIVATE, null)
        if (publicKey != null && sealedPrivateKey != null) {
            return DeviceKeyStore.KeyPair(
                publicKey = Base64.getDecoder().decode(publicKey),
                privateKey = sealingKey.decrypt(Base64.getDecoder().decode(sealedPrivateKey)),
            )
        }
        val pair = CryptoService.generateKeyPair()
        // commit() so the pair is on disk before its public key is registered anywhere.
        prefs.edit()
            .putString(KEY_PUBLIC, Base64.getEncoder().encodeToString(pair.publicKey))
            .putString(KEY_PRIVATE, Base64.getEncoder().encodeToString(sealingKey.encrypt(pair.privateKey)))
            .commit()
        return pair
    }

    private companion object {
        const val KEY_PUBLIC = "public_key"
        const val KEY_PRIVATE = "sealed_private_key"
    }
}
