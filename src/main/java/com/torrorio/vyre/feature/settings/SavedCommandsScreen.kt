/*
 * Shows saved commands from the view model's UI state and edits them through one dialog
 * composable. Two pieces of local state pick which dialog is open: creating for a new command, and
 * editing for the command being changed, with null meaning no edit. Saving closes the dialog first
 * and then asks the view model to create or update. Delete goes to the view model at once, and
 * errors from any of these reach the snackbar.
 */
package com.torrorio.vyre.feature.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.torrorio.vyre.protocol.SavedCommandDto

/**
 * Lists the saved commands. The "+" FAB creates one, tapping a row edits it and Delete removes
 * it; failures show in the snackbar.
 */
@Composable
fun SavedCommandsScreen(viewModel: SavedCommandsViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Plain remember, so an open dialog does not survive a configuration change.
    var creating by remember { mutableStateOf(false) }
    // Holds the command whose edit dialog is open; setting it back to null closes that dialog.
    var editing by remember { mutableStateOf<SavedCommandDto?>(null) }
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, so the error stream is collected once while the screen stays composed.
    LaunchedEffect(Unit) {
        // Each message waits for the previous snackbar to be dismissed, since showSnackbar
        // suspends until then.
        viewModel.actionError.collect { msg -> snackbar.showSnackbar(msg) }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        when (val s = state) {
            is SavedCommandsUiState.Loading -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
            is SavedCommandsUiState.Loaded -> LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                item(key = "header") { Text("Saved commands", style = MaterialTheme.typography.titleMedium) }
                if (s.commands.isEmpty()) {
                    item(key = "empty") { Text("No saved commands yet.", Modifier.padding(top = 8.dp)) }
                }
                // Rows are keyed by id, and each row's lambdas capture its own command, so editing
                // opens with that row's values.
                items(s.commands, key = { it.id }) { command ->
                    SavedCommandRow(command, onEdit = { editing = command }, onDelete = { viewModel.delete(command.id) })
                }
            }
            is SavedCommandsUiState.Error -> {
                Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
                    Text("Couldn't load saved commands: ${s.message}", color = MaterialTheme.colorScheme.error)
                }
            }
        }
        // Drawn after the list, so it floats above the rows; it stays visible in every state,
        // loading and error included.
        FloatingActionButton(
            onClick = { creating = true },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        ) { Text("+") }
        // Composed after the button, so a snackbar at the bottom draws over it where the two
        // overlap.
        SnackbarHost(hostState = snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }
    // The create dialog gets no command, so its fields start empty.
    if (creating) {
        SavedCommandDialog(null, onDismiss = { creating = false }) { label, text ->
            creating = false
            viewModel.create(label, text)
        }
    }
    editing?.let { command ->
        SavedCommandDialog(command, onDismiss = { editing = null }) { label, text ->
            editing = null
            // The id comes from the command captured when the dialog opened, not from the dialog's
            // fields.
            viewModel.update(command.id, label, text)
        }
    }
}

/** One saved command: label and command text; tapping it edits, Delete removes it. */
@Composable
private fun SavedCommandRow(command: SavedCommandDto, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only the text column is clickable, so a tap on Delete does not also open the edit
            // dialog.
            Column(modifier = Modifier.weight(1f).clickable(onClick = onEdit)) {
                Text(command.label, style = MaterialTheme.typography.bodyLarge)
                Text(command.commandText, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
            }
            // Delete has no confirmation step; the tap goes straight to the view model.
            TextButton(onClick = onDelete) { Text("Delete") }
        }
    }
}

/** Create dialog when [command] is null, else edit dialog prefilled from it. */
@Composable
private fun SavedCommandDialog(command: SavedCommandDto?, onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    // remember has no key, so the fields take the command's values when the dialog enters
    // composition and keep the user's edits after that.
    var label by remember { mutableStateOf(command?.label ?: "") }
    var text by remember { mutableStateOf(command?.commandText ?: "") }
    // Save passes the fields as typed, empty ones included; Cancel and a dismiss request close
    // without saving.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (command == null) "New command" else "Edit command") },
        text = {
            Column {
                OutlinedTextField(label, { label = it }, label = { Text("Label") })
                OutlinedTextField(text, { text = it }, Modifier.padding(top = 8.dp), label = { Text("Command") })
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(label, text) }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
