/*
 * Keeps the device list screen's state: refresh, run once at construction, loads devices from the
 * API into a StateFlow that goes Loading, then Loaded or Error. A successful revoke reloads the
 * list, and a failed one only sends a message on the event flow.
 */
package com.torrorio.vyre.feature.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.protocol.VyreApiService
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
class DeviceListViewModel @Inject constructor(
    private val vyreApi: VyreApiService
) : ViewModel() {

    private val _uiState = MutableStateFlow<DeviceListUiState>(DeviceListUiState.Loading)
    val uiState: StateFlow<DeviceListUiState> = _uiState.asStateFlow()

    // Error messages from the revoke actions, emitted as one-off events
    // separately from the screen's ui state.
    private val _actionError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val actionError: SharedFlow<String> = _actionError.asSharedFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Loading is set again on each call, so a reload after a revoke shows Loading in place
            // of the old list first.
            _uiState.value = DeviceListUiState.Loading
            _uiState.value = try {
                DeviceListUiState.Loaded(vyreApi.listDevices())
            } catch (e: Exception) {
                DeviceListUiState.Error(e.serverMessageOr("Failed to load devices"))
            }
        }
    }

    fun revokeHostDevice(id: String) {
        viewModelScope.launch {
            // refresh runs only after the revoke returns; if the revoke throws, the list state is
            // left as it was.
            try { vyreApi.revokeHostDevice(id); refresh() }
            catch (e: Exception) { _actionError.tryEmit(e.serverMessageOr("Couldn't revoke this device.")) }
        }
    }

    fun revokeViewer(id: String) {
        viewModelScope.launch {
            try { vyreApi.revokeViewer(id); refresh() }
            catch (e: Exception) { _actionError.tryEmit(e.serverMessageOr("Couldn't revoke this viewer.")) }
        }
    }
}
