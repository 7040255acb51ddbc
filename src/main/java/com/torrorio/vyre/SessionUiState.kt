/*
 * Session status in three states, where Checking stands for the time before sign-in is known.
 */
package com.torrorio.vyre

sealed interface SessionUiState {
    data object Checking : SessionUiState
    data object SignedIn : SessionUiState
    data object SignedOut : SessionUiState
}
