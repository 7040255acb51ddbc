/*
 * Shows a dialog that loads host devices through CreateTabViewModel and collects the settings for
 * a new terminal tab. CreateTabDialog calls open() once, then renders whichever CreateTabUiState
 * the view model currently holds; only Ready shows the form. CreateTabForm keeps every field in
 * local remembered state and returns them in one onSubmit call. The dialog forwards that call to
 * createTab along with the titles already used on the chosen device. There is no confirm button,
 * so the form's own button is the only way to submit.
 */
package com.torrorio.vyre.feature.terminal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.torrorio.vyre.protocol.HostDeviceDto
import com.torrorio.vyre.protocol.effectiveShellId
import com.torrorio.vyre.protocol.shellOptionsFor

@Composable
fun CreateTabDialog(
    existingTitlesByDevice: (String) -> List<String>,
    onDismiss: () -> Unit,
    onCreated: () -> Unit,
    viewModel: CreateTabViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the dialog on each uiState emission, so the body moves between
    // spinner, error text, form and confirmation as the view model advances.
    val state by viewModel.uiState.collectAsState()
    // Keyed on Unit, so open() runs once when the dialog enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.open() }

    // existingTitlesByDevice is called only at submit time, with the chosen device's id, and
    // onCreated is handed to createTab rather than called here.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("New terminal tab") },
        text = {
            when (val s = state) {
                is CreateTabUiState.Loading -> CircularProgressIndicator()
                is CreateTabUiState.Error -> Text(s.message, color = MaterialTheme.colorScheme.error)
                is CreateTabUiState.Ready -> CreateTabForm(
                    hostDevices = s.hostDevices,
                    onSubmit = { device, title, shellId, customShell, cwd, startupCommand ->
                        viewModel.createTab(device, title, shellId, customShell, cwd, startupCommand, existingTitlesByDevice(device.id), onCreated)
                    },
                )
                is CreateTabUiState.Creating -> CircularProgressIndicator()
                is CreateTabUiState.Created -> Text("Created.")
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CreateTabForm(
    hostDevices: List<HostDeviceDto>,
    onSubmit: (HostDeviceDto, String, String, String, String, String) -> Unit,
) {
    // Returning early on an empty list keeps the first() call below from throwing
    // NoSuchElementException.
    if (hostDevices.isEmpty()) {
        Text("No host devices registered yet. Start Vyre.Host on your machine first.")
        return
    }

    // remember has no key here, so a later change to hostDevices does not reset the current
    // selection.
    var selectedDevice by remember { mutableStateOf(hostDevices.first()) }
    var deviceExpanded by remember { mutableStateOf(false) }
    var title by remember { mutableStateOf("") }
    // Starts empty. The id that is both shown and submitted is always effectiveShell, which is
    // derived from this value and the current device's options.
    var shellId by remember { mutableStateOf("") }
    var shellExpanded by remember { mutableStateOf(false) }
    var customShell by remember { mutableStateOf("") } // text box when shellId == "custom"
    // Recomputed only when selectedDevice changes. shellId keeps its value across a device change
    // and is reconciled only through effectiveShellId.
    val shellOptions = remember(selectedDevice) { shellOptionsFor(selectedDevice) }
    val effectiveShell = effectiveShellId(shellId, shellOptions)
    // Used only to choose the placeholder text of the custom-shell field.
    val isWindows = selectedDevice.platform == "Windows"
    var cwd by remember { mutableStateOf("") }
    var startupCommand by remember { mutableStateOf("") }

    // Caps the height at 420 dp and scrolls beyond that, so fields such as the custom-shell box
    // stay reachable inside the dialog.
    Column(
        modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
    ) {
        ExposedDropdownMenuBox(
            expanded = deviceExpanded,
            onExpandedChange = { deviceExpanded = it },
        ) {
            // The field is read-only, with an empty onValueChange. The selection changes only
            // through the menu items, and menuAnchor positions the menu below this field.
            OutlinedTextField(
                value = selectedDevice.name + if (selectedDevice.isOnline) " · online" else " · offline",
                onValueChange = {},
                readOnly = true,
                label = { Text("Host device") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = deviceExpanded) },
                modifier = Modifier.fillMaxWidth().menuAnchor(),
            )
            DropdownMenu(expanded = deviceExpanded, onDismissRequest = { deviceExpanded = false }) {
                hostDevices.forEach { device ->
                    DropdownMenuItem(
                        text = { Text(device.name + if (device.isOnline) " · online" else " · offline") },
                        onClick = { selectedDevice = device; deviceExpanded = false },
                    )
                }
            }
        }
        OutlinedTextField(
            value = title,
            onValueChange = { title = it },
            label = { Text("Tab title (optional)") },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
        ExposedDropdownMenuBox(
            expanded = shellExpanded,
            onExpandedChange = { shellExpanded = it },
        ) {
            // first throws if no option id equals effectiveShell, so effectiveShellId has to
            // return an id that exists in shellOptions.
            OutlinedTextField(
                value = shellOptions.first { it.id == effectiveShell }.label,
                onValueChange = {},
                readOnly = true,
                label = { Text("Shell") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = shellExpanded) },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp).menuAnchor(),
            )
            DropdownMenu(expanded = shellExpanded, onDismissRequest = { shellExpanded = false }) {
                shellOptions.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.label) },
                        onClick = { shellId = option.id; shellExpanded = false },
                    )
                }
            }
        }
        // The text box appears only for the custom choice. customShell is still submitted for any
        // other shell, carrying whatever was typed earlier.
        if (effectiveShell == "custom") {
            OutlinedTextField(
                value = customShell,
                onValueChange = { customShell = it },
                label = { Text("Custom shell — full path or command name") },
                placeholder = { Text(if (isWindows) "wsl:Ubuntu" else "fish") },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
        }
        OutlinedTextField(
            value = cwd,
            onValueChange = { cwd = it },
            label = { Text("Working directory (optional)") },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
        OutlinedTextField(
            value = startupCommand,
            onValueChange = { startupCommand = it },
            label = { Text("Startup command (optional)") },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
        // Sends effectiveShell rather than the raw shellId, so the submitted id matches the label
        // shown. Optional fields go through unvalidated, and empty strings are included.
        TextButton(
            onClick = { onSubmit(selectedDevice, title, effectiveShell, customShell, cwd, startupCommand) },
            modifier = Modifier.padding(top = 12.dp),
        ) { Text("Create tab") }
    }
}
