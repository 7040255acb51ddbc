/*
 * Screen state for the device list: loading, an error with its message, or the loaded devices.
 */
package com.torrorio.vyre.feature.devices

import com.torrorio.vyre.protocol.DeviceListDto

sealed interface DeviceListUiState {
    data object Loading : DeviceListUiState

    data class Error(val message: String) : DeviceListUiState

    data class Loaded(val devices: DeviceListDto) : DeviceListUiState
}
