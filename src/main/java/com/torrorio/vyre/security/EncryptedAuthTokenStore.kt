package com.torrorio.vyre.security

import android.content.Context
import android.content.SharedPreferences

import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.auth.TokenPair

import java.util.Base64

/**
 * [AuthTokenStore] that keeps each token in app-private shared preferences, encrypted at rest
 * with an AES-GCM key held in the Android keystore.
 */
class EncryptedAuthTokenStore(
    context: Context,
) : AuthTokenStore {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("vyre_auth_tokens", Context.MODE_PRIVATE)

    private val sealingKey = KeystoreAesKey("vyre_auth_tokens")

    /** Null unless both tokens are stored. */
    override suspend fun load(): TokenPair? {
        val access = prefs.getString(KEY_ACCESS, null) ?: return null
        val refresh = prefs.getString(KEY_REFRESH, null) ?: return null
        return TokenPair(accessToken = open(access), refreshToken = open(refresh))
    }

    override suspend fun save(tokens: TokenPair) {
        prefs.edit()
            .putString(KEY_ACCESS, seal(tokens.accessToken))
            .putString(KEY_REFRESH, seal(tokens.refreshToken))
            .commit()
    }

    override suspend fun clear() {
        prefs.edit().clear().commit()
    }

    private fun seal(token: String): String =
        Base64.getEncoder().encodeToString(sealingKey.encrypt(token.toByteArray(Charsets.UTF_8)))

    private fun open(sealed: String): String =
        String(sealingKey.decrypt(Base64.getDecoder().decode(sealed)), Charsets.UTF_8)

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
    }
}
