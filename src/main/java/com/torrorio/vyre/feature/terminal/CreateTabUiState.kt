package com.torrorio.vyre.feature.terminal

import com.torrorio.vyre.protocol.HostDeviceDto

/**
 * State for the tab setup screen: loads the host list, then lets the user pick
 * a host device and create the tab.
 */
sealed interface CreateTabUiState {
    /**
     * Initial state while the host list loads.
     */
    data object Loading : CreateTabUiState

    /**
     * The user picks the host from this list.
     */
    data class Ready(val hostDevices: List<HostDeviceDto>) : CreateTabUiState

    /** Tab creation is in flight. */
    data object Creating : CreateTabUiState

    data class Error(val message: String) : CreateTabUiState

    data object Created : CreateTabUiState
}
