package com.torrorio.vyre.feature.settings

/**
 * Sealed, so PinGateScreen's `when` must handle every branch of the gate.
 */
sealed interface PinGateUiState {
    data object Checking : PinGateUiState

    data object NeedsSetup : PinGateUiState

    data object Locked : PinGateUiState

    data object Unlocked : PinGateUiState
}
