/*
 * Holds the notification list screen state, loading it from the API on creation and putting
 * notifications pushed by the hub client at the front while a list is loaded. Mark-read actions
 * call the API and then patch or reload the list. Their failures go to a separate one-shot error
 * stream instead of replacing the list. The hub client is acquired in init and released in
 * onCleared.
 */
package com.torrorio.vyre.feature.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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

@HiltViewModel
class NotificationListViewModel @Inject constructor(
    private val vyreApi: VyreApiService,
    private val hubClient: VyreHubClient
) : ViewModel() {

    /**
     * Starts as Loading so the screen shows progress until the first refresh finishes.
     */
    private val _uiState = MutableStateFlow<NotificationListUiState>(NotificationListUiState.Loading)
    val uiState: StateFlow<NotificationListUiState> = _uiState.asStateFlow()

    /**
     * Without replay, messages emitted while nothing collects are lost.
     */
    private val _actionError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val actionError: SharedFlow<String> = _actionError.asSharedFlow()

    init {
        hubClient.acquire()
        refresh()
        viewModelScope.launch {
            // Pushed notifications are only added when the state is Loaded; in Loading or Error
            // they are dropped.
            hubClient.notificationCreated.collect { dto ->
                (_uiState.value as? NotificationListUiState.Loaded)?.let { loaded ->
                    _uiState.value = NotificationListUiState.Loaded(
                        listOf(dto) + loaded.notifications
                    )
                }
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Either outcome replaces the state directly, so a retry after an error goes from
            // Error to Loaded without passing through Loading.
            _uiState.value = try {
                NotificationListUiState.Loaded(vyreApi.listNotifications())
            } catch (e: Exception) {
                NotificationListUiState.Error(e.serverMessageOr("Failed to load notifications"))
            }
        }
    }

    fun markRead(id: String) {
        viewModelScope.launch {
            try {
                vyreApi.markNotificationRead(id)
                (_uiState.value as? NotificationListUiState.Loaded)?.let { loaded ->
                    _uiState.value = NotificationListUiState.Loaded(
                        loaded.notifications.map {
                            // Only the matching item changes, and only if the state is still
                            // Loaded when the API call returns.
                            if (it.id == id) it.copy(readAt = "now") else it
                        }
                    )
                }
            } catch (e: Exception) {
                // A failure leaves the list untouched.
                _actionError.tryEmit(e.serverMessageOr("Couldn't mark this notification read."))
            }
        }
    }

    fun markAllRead() {
        viewModelScope.launch {
            try {
                vyreApi.markAllNotificationsRead()
                // refresh launches its own coroutine, so this one ends before the reload
                // completes.
                refresh()
            } catch (e: Exception) {
                _actionError.tryEmit(e.serverMessageOr("Couldn't mark all notifications read."))
            }
        }
    }

    override fun onCleared() {
        // Balances the acquire made in init.
        hubClient.release()
    }
}
