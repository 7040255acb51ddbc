package com.torrorio.vyre.net

import android.content.Context
import android.content.SharedPreferences

import com.torrorio.vyre.auth.PendingAuthorization
import com.torrorio.vyre.auth.PendingAuthorizationStore

/**
 * Persists the [PendingAuthorization] (state and PKCE code verifier) in
 * app-private shared preferences so it can be read back after the
 * authorization redirect.
 */
class SharedPreferencesPendingAuthorizationStore(
    context: Context,
) : PendingAuthorizationStore {
    /**
     * This file holds only these two keys, so clear() removes nothing else.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("vyre_oauth_pending", Context.MODE_PRIVATE)

    // commit() writes to disk synchronously, unlike apply().
    override fun save(pending: PendingAuthorization) {
        prefs
            .edit()
            .putString(KEY_STATE, pending.state)
            .putString(KEY_VERIFIER, pending.codeVerifier)
            .commit()
    }

    /**
     * Returns null unless both values are present, so a half-written entry counts as no pending
     * authorization.
     */
    override fun load(): PendingAuthorization? {
        val state = prefs.getString(KEY_STATE, null) ?: return null
        val verifier = prefs.getString(KEY_VERIFIER, null) ?: return null
        return PendingAuthorization(state = state, codeVerifier = verifier)
    }

    /**
     * Also synchronous, so a consumed verifier is gone from disk before this returns.
     */
    override fun clear() {
        prefs.edit().clear().commit()
    }

    private companion object {
        const val KEY_STATE = "state"
        const val KEY_VERIFIER = "code_verifier"
    }
}
