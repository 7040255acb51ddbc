package com.torrorio.vyre.feature.auth

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.net.VyreLoginManager
import com.torrorio.vyre.protocol.DeviceIdentityRepository
import com.torrorio.vyre.protocol.serverMessageOr
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val loginManager: VyreLoginManager,
    private val deviceIdentityRepository: DeviceIdentityRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.SignedOut)
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /** Last processed redirect URI, so the same redirect is not handled twice. */
    private var lastRedirect: Uri? = null

    /** Builds the authorization intent for the screen to launch. */
    fun startLogin(): Intent {
        _uiState.value = LoginUiState.AwaitingBrowserRedirect
        return loginManager.buildAuthorizationIntent()
    }

    /**
     * Completes the login from the redirect URI the route read. Repeated
     * calls with the same URI are ignored — see [lastRedirect].
     */
    fun onRedirectUri(redirectUri: Uri) {
        if (redirectUri == lastRedirect) return
        // Recorded before the coroutine starts, so a second call with the same URI during a
        // running exchange is dropped too.
        lastRedirect = redirectUri
        completeLogin { loginManager.handleRedirectUri(redirectUri) }
    }

    /**
     * Completes the login from the redirect intent the activity received.
     */
    fun onRedirectReceived(redirectIntent: Intent) {
        completeLogin { loginManager.handleRedirect(redirectIntent) }
    }

    private fun completeLogin(login: suspend () -> VyreLoginManager.LoginResult) {
        // Set synchronously so the screen leaves AwaitingBrowserRedirect before the coroutine
        // runs.
        _uiState.value = LoginUiState.ExchangingCode
        viewModelScope.launch {
            try {
                // Only a thrown exception counts as failure; the returned result is not inspected.
                login()
                // After the exchange, establish the device identity before
                // reporting the user as signed in.
                _uiState.value = LoginUiState.EstablishingDeviceIdentity
                // A failure here also lands in Error, so SignedIn is reached only when both steps
                // succeed.
                deviceIdentityRepository.establishDeviceIdentity()
                _uiState.value = LoginUiState.SignedIn
            } catch (e: Exception) {
                _uiState.value = LoginUiState.Error(e.serverMessageOr("Login failed"))
            }
        }
    }

    /** Back to SignedOut once the session has the sign-in, so a later sign-out shows the button again. */
    fun onSignInHandled() {
        _uiState.value = LoginUiState.SignedOut
    }
}
