/*
 * Keeps the state of the terminal session list screen. It loads sessions and offline host device
 * ids from the API, reloads on hub events, and sends rename and close requests. Each load writes a
 * Loaded or Error value into uiState, and showWelcome combines that state with the help
 * preferences. Rename and close call refresh only after their request succeeds, while their
 * failures go out through actionError and leave uiState unchanged. The hub client is acquired at
 * construction and released in onCleared, so the two calls stay paired over the ViewModel's life.
 */
package com.torrorio.vyre.feature.terminal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.protocol.HelpContent
import com.torrorio.vyre.protocol.HelpPreferences
import com.torrorio.vyre.protocol.RenameTerminalSessionRequest
import com.torrorio.vyre.protocol.VyreApiService
import com.torrorio.vyre.protocol.VyreHubClient
import com.torrorio.vyre.protocol.serverMessageOr
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TerminalSessionListViewModel @Inject constructor(
    private val vyreApi: VyreApiService,
    private val hubClient: VyreHubClient,
    private val helpPreferences: HelpPreferences,
) : ViewModel() {

    /**
     * Starts as Loading. refresh never resets it, so a reload keeps showing the previous list or
     * error until the new result is written.
     */
    private val _uiState = MutableStateFlow<TerminalSessionListUiState>(TerminalSessionListUiState.Loading)
    val uiState: StateFlow<TerminalSessionListUiState> = _uiState.asStateFlow()

    /**
     * There is no replay, so a message emitted while nobody collects is lost, and tryEmit drops a
     * message when the 8-slot buffer is full.
     */
    private val _actionError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val actionError: SharedFlow<String> = _actionError.asSharedFlow()

    // Welcome is only offered once sessions have loaded; the rest of the
    // decision is left to HelpContent.
    val showWelcome: StateFlow<Boolean> = combine(
        _uiState,
        helpPreferences.welcomeDismissed,
        helpPreferences.welcomeSeen,
    ) { state, dismissed, seen ->
        state is TerminalSessionListUiState.Loaded &&
            HelpContent.shouldShowWelcome(dismissed, seen, state.sessions.size)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        hubClient.acquire()
        refresh()
        // Reload whenever the hub reports session or device changes.
        viewModelScope.launch {
            // Any of the three events triggers a full reload, and collection stops when
            // viewModelScope is cancelled.
            merge(hubClient.sessionsChanged, hubClient.deviceOnline, hubClient.deviceOffline)
                .collect { refresh() }
        }
    }

    /**
     * The call returns at once, and callers see the outcome only through uiState.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.value = try {
                // coroutineScope makes a failure of the session call cancel the device fetch and
                // reach the outer catch, which turns it into an Error state.
                coroutineScope {
                    // Offline device ids are fetched in parallel with the
                    // terminal sessions; a failure there yields an empty set.
                    val offlineDeviceIdsDeferred = async {
                        try {
                            vyreApi.listDevices().hostDevices
                                .filter { !it.isOnline }
                                .map { it.id }
                                .toSet()
                        } catch (_: Exception) {
                            emptySet<String>()
                        }
                    }
                    val sessions = vyreApi.listTerminalSessions()
                    // Only a non-empty list marks the tab as opened.
                    if (sessions.isNotEmpty()) helpPreferences.markOpenedTab()
                    TerminalSessionListUiState.Loaded(sessions, offlineDeviceIdsDeferred.await())
                }
            } catch (e: Exception) {
                TerminalSessionListUiState.Error(e.serverMessageOr("Failed to load terminal sessions"))
            }
        }
    }

    fun rename(sessionId: String, newTitle: String) {
        viewModelScope.launch {
            try {
                // On success the list is reloaded rather than edited in place, so the new title
                // shown comes from the server.
                vyreApi.renameTerminalSession(sessionId, RenameTerminalSessionRequest(newTitle))
                refresh()
            } catch (e: Exception) {
                _actionError.tryEmit(e.serverMessageOr("Couldn't rename this terminal."))
            }
        }
    }

    fun close(sessionId: String) {
        viewModelScope.launch {
            try {
                vyreApi.closeTerminalSession(sessionId)
                refresh()
            } catch (e: Exception) {
                _actionError.tryEmit(e.serverMessageOr("Couldn't close this terminal."))
            }
        }
    }

    override fun onCleared() {
        hubClient.release()
    }
}
