package com.torrorio.vyre.feature.auth

/** What the login screen is showing.
 *
 *  `AwaitingBrowserRedirect` and the two in-between states are UI feedback
 *  for the account-setup phases (browser code exchange, device-identity
 *  minting). */
sealed interface LoginUiState {
    /** Shown while the browser is open waiting for a redirect. */
    data object AwaitingBrowserRedirect : LoginUiState

    /** The browser redirected back; exchanging the code for tokens. */
    data object ExchangingCode : LoginUiState

    /** Minting the device identity after the code exchange. */
    data object EstablishingDeviceIdentity : LoginUiState

    /** Fully signed in: the code is exchanged and the device identity is established. */
    data object SignedIn : LoginUiState

    /** No usable sign-in. */
    data object SignedOut : LoginUiState

    /** A failed attempt, with the message to show. */
    data class Error(val message: String) : LoginUiState
}
