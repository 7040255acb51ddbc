package com.torrorio.vyre.feature.settings

import com.torrorio.vyre.protocol.SavedCommandDto

/**
 * State of the Saved Commands list.
 */
sealed interface SavedCommandsUiState {
    /** The list is being loaded. */
    data object Loading : SavedCommandsUiState

    /**
     * Loading succeeded. An empty list is still Loaded, not Error.
     */
    data class Loaded(val commands: List<SavedCommandDto>) : SavedCommandsUiState

    /** Loading failed; [message] describes the failure. */
    data class Error(val message: String) : SavedCommandsUiState
}
