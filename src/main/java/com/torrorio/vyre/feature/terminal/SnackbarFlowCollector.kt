package com.torrorio.vyre.feature.terminal

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects snackbar messages: every [emit] shows a snackbar with the emitted text.
 */
class SnackbarFlowCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // showSnackbar suspends until the snackbar is dismissed, so later emissions wait their
        // turn.
        snackbarHostState.showSnackbar(value)
    }
}
