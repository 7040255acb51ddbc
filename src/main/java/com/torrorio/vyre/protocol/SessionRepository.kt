/*
 * Holds the sign-in state that observers watch; markSignedIn sets it true, and signOut wipes
 * stored credentials and local state before setting it false.
 */
package com.torrorio.vyre.protocol

import com.torrorio.vyre.auth.AuthTokenStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SessionRepository(
    private val tokenStore: AuthTokenStore,
    private val deviceIdentityRepository: DeviceIdentityRepository,
    private val pinRepository: PinRepository,
) {
    // null until checkInitialState has determined the sign-in state
    private val _isSignedIn = MutableStateFlow<Boolean?>(null)
    val isSignedIn: StateFlow<Boolean?> = _isSignedIn.asStateFlow()

    suspend fun checkInitialState() {
        // Signed in only means a token is stored, since the token is not validated here.
        _isSignedIn.value = tokenStore.load() != null
    }

    fun markSignedIn() {
        _isSignedIn.value = true
    }

    suspend fun signOut() {
        tokenStore.clear()
        deviceIdentityRepository.clearCache()
        pinRepository.lock()
        // Set last, so observers that see false find all prior clearing already done.
        _isSignedIn.value = false
    }
}
