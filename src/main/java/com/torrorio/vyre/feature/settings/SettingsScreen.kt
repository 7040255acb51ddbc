/*
 * Renders the settings page: a theme picker, tappable rows and the update section, plus local
 * flags that open the change-PIN and log-out dialogs. Theme mode and the change-PIN message are
 * collected from the view model's flows, so the screen recomposes when either changes. Theme
 * chips, PIN submit and log-out confirm call the view model, while saved commands and help use
 * callbacks supplied by the caller.
 */
package com.torrorio.vyre.feature.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.torrorio.vyre.protocol.ThemeMode

@Composable
fun SettingsScreen(
    onOpenSavedCommands: () -> Unit,
    onOpenHelp: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // These flags use remember, so they survive recomposition but reset on a configuration change.
    var changePin by remember { mutableStateOf(false) }
    var logout by remember { mutableStateOf(false) }
    val changePinMessage by viewModel.changePinMessage.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        AppearanceRow(themeMode, viewModel::setThemeMode)
        Divider()
        SettingsRow("Saved commands", onOpenSavedCommands)
        Divider()
        SettingsRow("Change account PIN") { changePin = true }
        Divider()
        SettingsRow("Help", onOpenHelp)
        Divider()
        SettingsRow("Log out") { logout = true }
        Divider()
        AppUpdateSection()
    }
    // Dismissing also clears the view model's message, so an earlier error does not reappear next
    // time. Submitting does not close the dialog; it stays open showing whatever message the view
    // model posts.
    if (changePin) ChangePinDialog(changePinMessage, { changePin = false; viewModel.clearMessage() }, viewModel::changePin)
    if (logout) {
        // Every path resets the flag, but only the confirm button calls signOut.
        AlertDialog(
            onDismissRequest = { logout = false },
            confirmButton = { TextButton(onClick = { logout = false; viewModel.signOut() }) { Text("Log out") } },
            dismissButton = { TextButton(onClick = { logout = false }) { Text("Cancel") } },
            title = { Text("Log out") },
            text = { Text("Are you sure you want to log out?") },
        )
    }
}

@Composable
private fun AppearanceRow(current: ThemeMode, onSelect: (ThemeMode) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        Text("Appearance", style = MaterialTheme.typography.bodyLarge)
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // There is one chip per ThemeMode entry, in declaration order. The when must cover
            // every entry, so adding a mode needs a label here.
            ThemeMode.entries.forEach { item ->
                FilterChip(selected = item == current, onClick = { onSelect(item) }, label = { Text(when (item) { ThemeMode.SYSTEM -> "System"; ThemeMode.DARK -> "Dark"; ThemeMode.LIGHT -> "Light" }) })
            }
        }
    }
}

/**
 * clickable comes before padding, so the padded area of the full-width row also takes taps.
 */
@Composable private fun SettingsRow(label: String, onClick: () -> Unit) =
    Text(label, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 16.dp), style = MaterialTheme.typography.bodyLarge)

@Composable
private fun ChangePinDialog(message: String?, onDismiss: () -> Unit, onSubmit: (String, String) -> Unit) {
    // The PIN values live only while the dialog is composed, so reopening it starts with empty
    // fields.
    var oldPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    AlertDialog(onDismiss, { Button(onClick = { onSubmit(oldPin, newPin) }) { Text("Change PIN") } }, dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }, title = { Text("Change account PIN") }, text = {
        Column {
            // Non-digits are dropped on every edit, so typing or pasting "12a3" leaves "123". No
            // length limit is applied.
            OutlinedTextField(oldPin, { oldPin = it.filter(Char::isDigit) }, label = { Text("Account PIN") }, visualTransformation = PasswordVisualTransformation())
            OutlinedTextField(newPin, { newPin = it.filter(Char::isDigit) }, Modifier.padding(top = 8.dp), label = { Text("New PIN") }, visualTransformation = PasswordVisualTransformation())
            message?.let { Text(it, Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error) }
        }
    })
}
