/*
 * Renders the sign-in flow from the view model's state and routes the browser round trip through
 * an Activity-Result launcher. A tap asks the model for an intent through startLogin and launches
 * it. The intent that comes back is passed to onRedirectReceived. When the state reaches SignedIn,
 * the caller's callback runs first and then the model is told the sign-in was handled.
 */
package com.torrorio.vyre.feature.auth

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Sign-in screen driven by [LoginViewModel]. Each state the model exposes
 * gets its own rendering; [onSignedIn] is called once the model reports
 * [LoginUiState.SignedIn].
 */
@Composable
fun LoginScreen(
    onSignedIn: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // The value is read through a delegate, so the when below binds it to a local before smart
    // casts can apply.
    val state by viewModel.uiState.collectAsState()

    // The browser sign-in returns its result via a regular Activity-Result
    // callback; rememberLauncherForActivityResult wraps that as a
    // Compose-friendly API.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        // Forward the intent's data into the view model.
        result.data?.let { viewModel.onRedirectReceived(it) }
    }

    // Keyed on state, so the effect restarts only when the state changes, not on every
    // recomposition; onSignedIn therefore runs once per change into SignedIn.
    LaunchedEffect(state) {
        if (state is LoginUiState.SignedIn) {
            onSignedIn()
            viewModel.onSignInHandled()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Vyre", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Remote multi-terminal access",
            style = MaterialTheme.typography.bodyMedium,
        )

        // The local s keeps one stable value for the branch, so the Error case can smart-cast it
        // and read message.
        when (val s = state) {
            is LoginUiState.SignedOut -> {
                // Remembered against launcher and viewModel, so Button gets the same lambda on
                // each recomposition unless either one changes.
                val onClick: () -> Unit = remember(launcher, viewModel) {
                    { viewModel.startLogin().let { launcher.launch(it) } }
                }
                Button(onClick = onClick) { Text("Sign in") }
            }
            is LoginUiState.AwaitingBrowserRedirect -> {
                // If the browser returns no data intent, nothing is forwarded, so leaving this
                // state depends on the model alone.
                CircularProgressIndicator()
                Text("Waiting for sign-in…")
            }
            is LoginUiState.ExchangingCode -> {
                CircularProgressIndicator()
                Text("Signing in…")
            }
            is LoginUiState.EstablishingDeviceIdentity -> {
                CircularProgressIndicator()
                Text("Setting up this device…")
            }
            is LoginUiState.SignedIn -> {
                // Handled in the LaunchedEffect above; nothing to render.
            }
            is LoginUiState.Error -> {
                Text("Sign-in failed: ${s.message}", color = MaterialTheme.colorScheme.error)
                // Retry runs the same start-and-launch path as the first attempt, restarting the
                // whole browser flow.
                val onClick: () -> Unit = remember(launcher, viewModel) {
                    { viewModel.startLogin().let { launcher.launch(it) } }
                }
                Button(onClick = onClick) { Text("Try again") }
            }
        }
    }
}
