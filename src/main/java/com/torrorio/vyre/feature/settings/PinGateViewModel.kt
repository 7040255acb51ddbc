package com.torrorio.vyre.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.protocol.PinRepository
import com.torrorio.vyre.protocol.PinVerifyResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the PIN lock gate in front of the signed-in app: which branch to show in the first place, how to
 * submit the first-time setup flow or the unlock flow, and how to lock back up.
 */
@HiltViewModel
class PinGateViewModel @Inject constructor(
    private val pinRepository: PinRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow<PinGateUiState>(PinGateUiState.Checking)
    val uiState: StateFlow<PinGateUiState> = _uiState.asStateFlow()

    /** Holds the latest error message to be shown inline. Null if there is no active error. */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * True while a setup/verify request is in flight; further submissions are ignored meanwhile.
     */
    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()

    init {
        checkStatus()
    }

    /**
     * Decides which branch to show: unlocked while the local session is still verified, otherwise
     * setup or unlock depending on whether the backend reports a PIN as set.
     */
    fun checkStatus() {
        viewModelScope.launch {
            // Each re-check starts again from Checking and drops any earlier error.
            _uiState.value = PinGateUiState.Checking
            _errorMessage.value = null

            val next = try {
                // A session that is still verified locally unlocks without asking the backend.
                if (pinRepository.isCurrentlyVerified) {
                    PinGateUiState.Unlocked
                } else {
                    val status = pinRepository.getStatus()
                    if (status.pinIsSet) PinGateUiState.Locked else PinGateUiState.NeedsSetup
                }
            } catch (e: Exception) {
                // Fall back to the locked state and show the error.
                _errorMessage.value = e.message
                // With the status unknown, Locked is shown, so setup is offered only when the
                // backend reports that no PIN is set.
                PinGateUiState.Locked
            }

            _uiState.value = next
        }
    }

    /** Checks again when Unlocked is stale: the repository was locked meanwhile, as a sign-out does. */
    fun recheckIfLockedMeanwhile() {
        if (_uiState.value == PinGateUiState.Unlocked && !pinRepository.isCurrentlyVerified) checkStatus()
    }

    fun setupPin(pin: String) {
        // Submissions made while one is in flight are dropped, not queued.
        if (_submitting.value) return
        viewModelScope.launch {
            _submitting.value = true
            try {
                pinRepository.setup(pin)
                _uiState.value = PinGateUiState.Unlocked
            } catch (e: Exception) {
                // An exception without a message still shows text here, unlike checkStatus, where
                // a null message leaves no error.
                _errorMessage.value = e.message ?: "Could not set your PIN."
            } finally {
                _submitting.value = false
            }
        }
    }

    fun verifyPin(pin: String) {
        if (_submitting.value) return
        viewModelScope.launch {
            _submitting.value = true
            // The flag is cleared whether verify returns or throws, and before the result is acted
            // on.
            val result = try {
                pinRepository.verify(pin)
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Could not verify your PIN."
                return@launch
            } finally {
                _submitting.value = false
            }

            when (result) {
                is PinVerifyResult.Ok -> {
                    _uiState.value = PinGateUiState.Unlocked
                }
                is PinVerifyResult.LockedOut -> {
                    val seconds = result.retryAfterSeconds
                    // A null retry time reads "Try again later."; 30 reads "Try again in 30s."
                    val suffix = if (seconds != null) " in ${seconds.toInt()}s." else " later."
                    _errorMessage.value = "Too many attempts. Try again$suffix"
                }
                is PinVerifyResult.Invalid -> {
                    _errorMessage.value = "Incorrect PIN."
                }
                is PinVerifyResult.SessionExpired -> {
                    // Nothing to do for this result.
                }
            }
        }
    }

    /**
     * Called after a successful biometric check: marks the session verified locally and leaves the
     * gate without asking for the PIN.
     */
    fun onBiometricSuccess() {
        // The repository is marked first, so a later checkStatus also finds the session verified.
        pinRepository.markVerifiedLocally()
        _uiState.value = PinGateUiState.Unlocked
    }

    /**
     * Locks the gate again (see [PinRepository.lock]).
     */
    fun lock() {
        pinRepository.lock()
        _uiState.value = PinGateUiState.Locked
    }

    fun clearError() {
        _errorMessage.value = null
    }
}
