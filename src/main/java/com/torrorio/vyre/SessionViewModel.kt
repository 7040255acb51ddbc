/*
 * Turns the repository's nullable isSignedIn flow into SessionUiState and starts the repository's
 * initial check when the ViewModel is created. uiState changes only through that flow, and
 * onSignedIn forwards the sign-in to the repository.
 */
package com.torrorio.vyre

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.protocol.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SessionViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * Eager sharing collects from construction even with no observers, and uiState reads Checking
     * until the first emission.
     */
    val uiState: StateFlow<SessionUiState> =
        sessionRepository.isSignedIn
            .map { signedIn ->
                when (signedIn) {
                    // A null flag means the state is not known yet.
                    null -> SessionUiState.Checking
                    true -> SessionUiState.SignedIn
                    false -> SessionUiState.SignedOut
                }
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, SessionUiState.Checking)

    init {
        // Running in viewModelScope cancels the check if the ViewModel is cleared.
        viewModelScope.launch {
            sessionRepository.checkInitialState()
        }
    }

    fun onSignedIn() {
        sessionRepository.markSignedIn()
    }
}
