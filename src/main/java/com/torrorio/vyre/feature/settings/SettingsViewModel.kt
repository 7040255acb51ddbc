/*
 * Backs the Settings screen: theme choices pass straight to the appearance repository, sign-out
 * runs in the view-model scope, and PIN changes report their outcome through one nullable message
 * flow. The screen shows that message and calls clearMessage to reset it; a later changePin
 * overwrites any message not yet cleared.
 */
package com.torrorio.vyre.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.protocol.AppearanceRepository
import com.torrorio.vyre.protocol.PinRepository
import com.torrorio.vyre.protocol.SessionRepository
import com.torrorio.vyre.protocol.ThemeMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Backing view-model for the Settings screen.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val pinRepository: PinRepository,
    private val appearance: AppearanceRepository,
) : ViewModel() {

    /**
     * Null means nothing to show; each finished changePin sets exactly one message.
     */
    private val _changePinMessage = MutableStateFlow<String?>(null)
    val changePinMessage: StateFlow<String?> = _changePinMessage.asStateFlow()

    /** Current theme selection. */
    val themeMode: StateFlow<ThemeMode> = appearance.mode

    /**
     * Applies a new theme mode through the appearance repository.
     */
    fun setThemeMode(mode: ThemeMode) {
        appearance.setMode(mode)
    }

    fun signOut() {
        viewModelScope.launch { sessionRepository.signOut() }
    }

    /**
     * Verifies the current PIN and replaces it with the new one,
     * then publishes a result message.
     */
    fun changePin(currentPin: String, newPin: String) {
        viewModelScope.launch {
            val ok = try {
                pinRepository.change(currentPin, newPin)
            } catch (e: Exception) {
                // A thrown exception shows its own message, or the fallback when it has none, and
                // the early return keeps the line below from overwriting it.
                _changePinMessage.value = e.message ?: "Could not change your PIN."
                return@launch
            }
            // A false result from the repository is read as a wrong current PIN.
            _changePinMessage.value = if (ok) "PIN changed." else "Current PIN is incorrect."
        }
    }

    fun clearMessage() { _changePinMessage.value = null }
}
