/*
 * ComposeBar keeps its own draft text and sends it through one of two callbacks, while the caller
 * owns the enterToSend flag and gets changes to it through onEnterToSendChange. The Enter key, the
 * keyboard's send action and the Send button all go through commitSend, and the Insert button goes
 * through commitInsert. Both skip empty text and clear the draft after passing it on.
 * SpecialKeyRow is separate: each chip passes a fixed byte array from SpecialKeys straight to
 * onRawBytes.
 */
package com.torrorio.vyre.feature.terminal

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * Text input with an "Enter to send" toggle and buttons that insert or
 * send the typed text.
 */
@Composable
fun ComposeBar(
    enterToSend: Boolean,
    onEnterToSendChange: (Boolean) -> Unit,
    onSend: (String) -> Unit,
    onInsert: (String) -> Unit,
) {
    // The draft lives only inside this composable and is kept across recompositions by remember;
    // the caller sees it only when it is passed to onSend or onInsert.
    var text by remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth().padding(top = 4.dp)) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { ev ->
                    if (enterToSend &&
                        !ev.isShiftPressed &&
                        (ev.key == Key.Enter || ev.key == Key.NumPadEnter)
                    ) {
                        // Returning true for both KeyDown and KeyUp keeps Enter from reaching the
                        // field, so it adds no newline, while only KeyDown sends; Shift+Enter
                        // returns false and inserts a newline as usual.
                        if (ev.type == KeyEventType.KeyDown) commitSend(onSend, text, setText = { text = it })
                        true
                    } else false
                },
            placeholder = { Text("Type a command") },
            keyboardActions = KeyboardActions(
                onSend = {
                    commitSend(onSend, text, setText = { text = it })
                },
            ),
            keyboardOptions = KeyboardOptions(
                imeAction = if (enterToSend) ImeAction.Send else ImeAction.Default,
            ),
            minLines = 2,
        )
        Row(
            Modifier.fillMaxWidth().padding(top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            // The toggleable modifier is on the whole row, so tapping the label text also flips
            // the flag.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.toggleable(
                    value = enterToSend,
                    onValueChange = onEnterToSendChange,
                    role = Role.Checkbox,
                ),
            ) {
                // A null onCheckedChange leaves clicks to the parent toggleable, so one tap
                // toggles once rather than twice.
                Checkbox(checked = enterToSend, onCheckedChange = null)
                Text("Enter to send")
            }
            // Insert and Send differ only in which callback gets the text; both clear the draft
            // afterwards.
            TextButton(
                onClick = { commitInsert(onInsert, text, setText = { text = it }) },
                modifier = Modifier.padding(start = 8.dp),
            ) {
                Text("Insert")
            }
            OutlinedButton(
                onClick = { commitSend(onSend, text, setText = { text = it }) },
                modifier = Modifier.padding(start = 4.dp),
            ) {
                Text("Send")
            }
        }
    }
}

/**
 * The setText lambda lets this top-level function clear state that belongs to ComposeBar; an empty
 * draft returns before onSend, but text such as a single space is not empty and is still sent.
 */
private fun commitSend(onSend: (String) -> Unit, text: String, setText: (String) -> Unit) {
    if (text.isEmpty()) return
    onSend(text)
    setText("")
}

/**
 * Uses the same rule as commitSend: empty drafts are ignored, and otherwise the text is passed to
 * onInsert and the draft is cleared.
 */
private fun commitInsert(onInsert: (String) -> Unit, text: String, setText: (String) -> Unit) {
    if (text.isEmpty()) return
    onInsert(text)
    setText("")
}

/** Horizontally scrolling row of special-key buttons that emit raw bytes. */
@Composable
fun SpecialKeyRow(onRawBytes: (ByteArray) -> Unit) {
    // The horizontal scroll lets all ten chips stay reachable when the row is wider than the
    // screen.
    val scroll = rememberScrollState()
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(scroll)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        KeyChip("Esc") { onRawBytes(SpecialKeys.ESC) }
        KeyChip("Tab") { onRawBytes(SpecialKeys.TAB) }
        KeyChip("↑") { onRawBytes(SpecialKeys.UP) }
        KeyChip("↓") { onRawBytes(SpecialKeys.DOWN) }
        KeyChip("←") { onRawBytes(SpecialKeys.LEFT) }
        KeyChip("→") { onRawBytes(SpecialKeys.RIGHT) }
        // The four Ctrl chips build their bytes with SpecialKeys.ctrl from a capital letter rather
        // than using a stored constant.
        KeyChip("Ctrl+C") { onRawBytes(SpecialKeys.ctrl('C')) }
        KeyChip("Ctrl+D") { onRawBytes(SpecialKeys.ctrl('D')) }
        KeyChip("Ctrl+Z") { onRawBytes(SpecialKeys.ctrl('Z')) }
        KeyChip("Ctrl+L") { onRawBytes(SpecialKeys.ctrl('L')) }
    }
}

/**
 * KeyChip only wraps a text label in an outlined button, so every special key has the same look.
 */
@Composable
private fun KeyChip(label: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick) { Text(label) }
}
