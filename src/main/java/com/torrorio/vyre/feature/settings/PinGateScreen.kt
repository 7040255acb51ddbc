/*
 * Puts a PIN gate in front of protected content, driven by state flows from a view model. The
 * screen collects the gate state, the current error message and a submitting flag, and picks one
 * of four views: a spinner while checking, a setup form, an unlock form with an optional biometric
 * button, or the wrapped content once unlocked. Both forms use one private form composable. It
 * keeps the typed PIN locally and hands it to the view model's setup or verify call. Errors from
 * the view model flow back to clear the field and refocus it, and biometric success is passed to
 * the view model in place of a PIN.
 */
package com.torrorio.vyre.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

/**
 * Gates [content] behind the account PIN. Takes the FragmentActivity
 * for biometric prompts.
 */
@Composable
fun PinGateScreen(
    activity: FragmentActivity,
    viewModel: PinGateViewModel = hiltViewModel(),
    content: @Composable () -> Unit,
) {
    // Each new value recomposes this screen and picks the branch below, so an unlock in the view
    // model swaps the form for the content without any navigation call.
    val uiState by viewModel.uiState.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // Both forms read this flag to disable the field and show the busy label; the same flag is
    // passed whether setting up or unlocking.
    val submitting by viewModel.submitting.collectAsState()
    // The view model outlives a sign-out, so a gate shown again after a new sign-in checks afresh.
    LaunchedEffect(viewModel) { viewModel.recheckIfLockedMeanwhile() }

    // The content lambda is composed only in the Unlocked branch, so the protected screen is not
    // built while checking, during setup or while locked.
    when (uiState) {
        is PinGateUiState.Checking -> Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
            Text("Checking security settings…")
        }

        is PinGateUiState.NeedsSetup -> PinForm(
            title = "Set up an account PIN",
            subtitle = "This protects Vyre if your phone is unlocked but left unattended.",
            buttonLabel = "Set PIN",
            busyLabel = "Setting PIN…",
            submitting = submitting,
            error = errorMessage,
            onSubmit = { pin -> viewModel.setupPin(pin) },
            onClearError = { viewModel.clearError() },
        )

        is PinGateUiState.Locked -> Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            PinForm(
                title = "Enter your PIN",
                subtitle = null,
                buttonLabel = "Unlock",
                busyLabel = "Unlocking…",
                submitting = submitting,
                error = errorMessage,
                onSubmit = { pin -> viewModel.verifyPin(pin) },
                onClearError = { viewModel.clearError() },
                // Weighted, so the form takes only the height the biometric button leaves.
                modifier = Modifier.weight(1f),
            )
            // Checked on every recomposition of the locked view; when this is false, typing the
            // PIN is the only way to unlock.
            if (BiometricUnlock.isAvailable(activity)) {
                TextButton(
                    onClick = {
                        BiometricUnlock.prompt(
                            activity = activity,
                            onSuccess = { viewModel.onBiometricSuccess() },
                            onError = { /* fall back to PIN */ },
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                ) {
                    Text("Use biometric instead", textAlign = TextAlign.Center)
                }
            }
        }

        is PinGateUiState.Unlocked -> content()
    }
}

/**
 * Draws a titled PIN field with a submit button and reports the PIN through onSubmit. The typed
 * digits live only in this composable. Errors arriving from the caller clear the field and refocus
 * it, and typing again asks the caller to clear the error. The setup and unlock forms are separate
 * call sites, so each starts with its own empty field.
 */
@Composable
private fun PinForm(
    title: String,
    subtitle: String?,
    buttonLabel: String,
    busyLabel: String,
    submitting: Boolean,
    error: String?,
    onSubmit: (String) -> Unit,
    onClearError: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var pin by remember { mutableStateOf("") }
    val requester = remember { FocusRequester() }

    // Clear the error as soon as the user types again
    LaunchedEffect(pin) { if (pin.isNotEmpty()) onClearError() }
    // Focus on first composition
    LaunchedEffect(Unit) { requester.requestFocus() }
    // Clear pin field after an error so the user can retype without deleting
    LaunchedEffect(error) { if (error != null) { pin = "" ; requester.requestFocus() } }

    // This is shared by the keyboard Done action and the button, so both skip an empty PIN and any
    // submit while one is already running.
    val onSubmitClick = {
        if (pin.isNotEmpty() && !submitting) onSubmit(pin)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = title, style = MaterialTheme.typography.headlineSmall)
        if (subtitle != null) {
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // The length check runs on the raw input before non-digits are stripped. A 9-character
        // input such as "1234-5678" is rejected whole and the field keeps its old value. A paste
        // of "12a4" passes and stores "124", so the stored PIN never exceeds 8 digits.
        OutlinedTextField(
            value = pin,
            onValueChange = { v ->
                if (v.length <= 8) pin = v.filter { it.isDigit() }
            },
            modifier = Modifier
                .padding(top = 16.dp)
                .width(220.dp)
                .focusRequester(requester),
            enabled = !submitting,
            textStyle = TextStyle(
                fontFamily = FontFamily.Monospace,
                fontSize = 22.sp,
                letterSpacing = 8.sp,
                textAlign = TextAlign.Center,
            ),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { onSubmitClick() }),
            singleLine = true,
        )
        // The message stays visible after the error effect empties the field, because the pin
        // effect clears errors only for a non-empty PIN. For example, a wrong PIN sets the error
        // and resets pin to "", and the first digit typed afterwards calls onClearError, which
        // removes the message.
        if (error != null) {
            Text(
                text = error,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        // The button's click still goes through onSubmitClick, so its guards apply even when the
        // button is enabled.
        Button(
            onClick = onSubmitClick,
            enabled = pin.isNotEmpty() || submitting,
            modifier = Modifier
                .padding(top = 16.dp)
                .width(220.dp),
        ) {
            // While submitting, a small spinner and a gap sit before the busy label inside the
            // button, using the onPrimary color so it shows on the button fill.
            if (submitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
                Spacer(Modifier.width(8.dp))
            }
            Text(if (submitting) busyLabel else buttonLabel)
        }
    }
}
