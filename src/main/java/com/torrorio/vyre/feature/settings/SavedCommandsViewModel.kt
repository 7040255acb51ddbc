package com.torrorio.vyre.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.protocol.SavedCommandRequest
import com.torrorio.vyre.protocol.VyreApiService
import com.torrorio.vyre.protocol.VyreHubClient
import com.torrorio.vyre.protocol.serverMessageOr
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * View-model for the Saved Commands screen.
 *
 * Holds a [VyreHubClient] lease for the lifetime of the view-model:
 *
 *   - The REST call on entry / refresh returns a full snapshot
 *     of the saved commands.
 *   - The hub feed ([VyreHubClient.savedCommandsChanged]) patches
 *     the in-memory list incrementally while the list is loaded.
 *
 * Failure paths of mutations emit one-shot user-facing messages
 * through [actionError]; they don't replace the current state.
 */
@HiltViewModel
class SavedCommandsViewModel @Inject constructor(
    private val vyreApi: VyreApiService,
    private val hubClient: VyreHubClient,
) : ViewModel() {

    private val _uiState = MutableStateFlow<SavedCommandsUiState>(SavedCommandsUiState.Loading)
    val uiState: StateFlow<SavedCommandsUiState> = _uiState.asStateFlow()

    /**
     * With no collector the message is dropped, since the flow has no replay. While collected, 8
     * buffered slots let tryEmit succeed without suspending; past that tryEmit returns false and
     * the message is lost.
     */
    private val _actionError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val actionError: SharedFlow<String> = _actionError.asSharedFlow()

    init {
        // Paired with release() in onCleared; each acquire must be matched exactly once.
        hubClient.acquire()
        refresh()

        // Live hub patches. Each push either removes a row (Deleted)
        // or upserts it (any other change type). When the screen is
        // not in Loaded state the patches are ignored.
        viewModelScope.launch {
            hubClient.savedCommandsChanged.collect { delta ->
                val current = _uiState.value
                // Patches that arrive while Loading or Error are dropped; the next snapshot
                // already includes them.
                if (current !is SavedCommandsUiState.Loaded) return@collect
                // Removing by id first makes the upsert replace rather than duplicate. The changed
                // row moves to the end of the list, so server order isn't kept.
                val without = current.commands.filterNot { it.id == delta.command.id }
                val updated = when (delta.changeType) {
                    "Deleted" -> without
                    else -> without + delta.command
                }
                _uiState.value = SavedCommandsUiState.Loaded(updated)
            }
        }
    }

    /** Pulls the full list. Called on init and after each successful mutation. */
    fun refresh() {
        viewModelScope.launch {
            // Setting Loading first also mutes hub patches until the snapshot lands, so a patch
            // can't be overwritten by an older list.
            _uiState.value = SavedCommandsUiState.Loading
            _uiState.value = try {
                SavedCommandsUiState.Loaded(vyreApi.listSavedCommands())
            } catch (e: Exception) {
                SavedCommandsUiState.Error(e.serverMessageOr("Failed to load saved commands"))
            }
        }
    }

    /**
     * Create a new saved command. The row isn't inserted locally;
     * the list is refreshed on success instead.
     */
    fun create(label: String, commandText: String) {
        viewModelScope.launch {
            try {
                vyreApi.createSavedCommand(SavedCommandRequest(label, commandText))
                // refresh() starts its own coroutine and isn't awaited; its failures show as Error
                // state, not through actionError.
                refresh()
            } catch (e: Exception) {
                _actionError.tryEmit(e.serverMessageOr("Couldn't save this command."))
            }
        }
    }

    fun update(id: String, label: String, commandText: String) {
        viewModelScope.launch {
            try {
                vyreApi.updateSavedCommand(id, SavedCommandRequest(label, commandText))
                refresh()
            } catch (e: Exception) {
                _actionError.tryEmit(e.serverMessageOr("Couldn't update this command."))
            }
        }
    }

    fun delete(id: String) {
        viewModelScope.launch {
            try {
                vyreApi.deleteSavedCommand(id)
                refresh()
            } catch (e: Exception) {
                _actionError.tryEmit(e.serverMessageOr("Couldn't delete this command."))
            }
        }
    }

    override fun onCleared() {
        hubClient.release()
    }
}
