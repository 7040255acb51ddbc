/*
 * Shows the user's live terminal sessions as a Compose list, driven by a view model whose uiState,
 * showWelcome and actionError flows the screen collects. The load state picks a spinner, an error
 * line, a welcome slot, an empty prompt or a lazy list of rows. The floating button, the empty
 * prompt and the welcome slot all open the create dialog, and a successful create triggers a
 * refresh. Each row gets its tone, subtitle and status word from sessionRowStatus and maps the
 * tone to a border colour. It keeps its own menu and rename state and sends rename and exit back
 * to the view model by session id.
 */
package com.torrorio.vyre.feature.terminal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.torrorio.vyre.protocol.TerminalSessionDto
import com.torrorio.vyre.protocol.ToolIcons

/** Green dot shown on the tool glyph of a busy session. */
private val BusyBadgeColor: Color = Color(0xFF22C55E)

/**
 * Lists the live terminal sessions. A "+" FAB opens [CreateTabDialog]; each
 * [SessionRow] has a menu to open, rename or exit the terminal. The [welcome]
 * slot is shown above the list (or alone when there are no sessions) while the
 * view model reports it as visible.
 */
@Composable
fun TerminalSessionListScreen(
    onOpenSession: (TerminalSessionDto) -> Unit,
    welcome: @Composable (onCreate: () -> Unit) -> Unit = { WelcomeBanner(it) },
    viewModel: TerminalSessionListViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on each new emission, so switching between Loading,
    // Loaded and Error needs no other wiring.
    val state by viewModel.uiState.collectAsState()
    val showWelcome by viewModel.showWelcome.collectAsState()
    // Held with plain remember, so it survives recomposition but not anything that rebuilds this
    // composable from scratch.
    var showCreate by remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves. showSnackbar suspends until the snackbar is dismissed, so later
    // errors wait and are shown one after another.
    LaunchedEffect(Unit) {
        viewModel.actionError.collect { msg -> snackbar.showSnackbar(msg) }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        // Copies the delegated state into a local so each is-branch can smart-cast it and read
        // sessions, offlineHostIds or message.
        when (val s = state) {
            is TerminalSessionListUiState.Loading -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
            is TerminalSessionListUiState.Loaded -> {
                // An empty list plus a visible welcome shows only the welcome slot, scrollable.
                // The 88dp bottom padding lets its end scroll out from under the FAB.
                if (s.sessions.isEmpty() && showWelcome) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 88.dp),
                    ) { welcome { showCreate = true } }
                } else if (s.sessions.isEmpty()) {
                    // Empty list with the welcome hidden: a centred prompt whose button opens the
                    // same create dialog as the FAB.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("No live terminals yet.")
                        TextButton(onClick = { showCreate = true }) { Text("+ New terminal") }
                    }
                } else {
                    // With sessions present, the welcome becomes the first lazy item when visible
                    // and the sessions follow it.
                    LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                        if (showWelcome) {
                            // Welcome banner above the session list
                            item(key = "welcome") {
                                Box(modifier = Modifier.padding(bottom = 12.dp)) {
                                    welcome { showCreate = true }
                                }
                            }
                        }
                        // Keying rows by session id keeps each row's remembered menu and rename
                        // state attached to its own session when the list reorders or shrinks.
                        // hostOnline is true unless the session's host id appears in the loaded
                        // offlineHostIds set.
                        items(s.sessions, key = { it.id }) { session ->
                        val hostOnline = session.hostDeviceId !in s.offlineHostIds
                        // Rename and close are routed to the view model by id; failures surface
                        // through actionError as snackbars.
                        SessionRow(
                            session = session,
                            hostOnline = hostOnline,
                            onOpen = { onOpenSession(session) },
                            onRename = { viewModel.rename(session.id, it) },
                            onClose = { viewModel.close(session.id) },
                        )
                        }
                    }
                }
            }
            is TerminalSessionListUiState.Error -> {
                Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
                    Text("Couldn't load terminals: ${s.message}", color = MaterialTheme.colorScheme.error)
                }
            }
        }
        // Drawn after the state content inside the Box, so it paints on top and stays reachable
        // while loading and after an error.
        FloatingActionButton(
            onClick = { showCreate = true },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        ) { Text("+") }
        // Placed last so snackbars overlay both the list and the FAB area at bottom centre.
        SnackbarHost(hostState = snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }
    if (showCreate) {
        // The dialog can open from the FAB in any state. While loading or after an error this
        // falls back to an empty list, so existingTitlesByDevice returns no titles for any host.
        val sessions = (state as? TerminalSessionListUiState.Loaded)?.sessions ?: emptyList()
        // The lambda filters the sessions snapshot taken at this recomposition. For example, with
        // sessions X and Y on device "a" and Z on "b", asking for "a" yields [X, Y]. On success
        // the dialog closes first, then refresh reloads the list so the new session appears.
        CreateTabDialog(
            existingTitlesByDevice = { deviceId: String ->
                sessions.filter { it.hostDeviceId == deviceId }.map { it.title }
            },
            onDismiss = { showCreate = false },
            onCreated = { showCreate = false; viewModel.refresh() },
        )
    }
}

/**
 * One session row: a status-coloured left border, the tool glyph with a busy
 * dot, the title, subtitle and "host · status" line, and a menu with
 * Open / Rename / Exit terminal. Renaming opens a dialog prefilled with the title.
 */
@Composable
internal fun SessionRow(
    session: TerminalSessionDto,
    hostOnline: Boolean,
    onOpen: () -> Unit,
    onRename: (String) -> Unit,
    onClose: () -> Unit,
) {
    // Per-row UI state; because the row sits in a keyed lazy item, it belongs to one session id.
    var contextMenuExpanded by remember { mutableStateOf(false) }
    var renameDialogOpen by remember { mutableStateOf(false) }
    // Tone, subtitle and status word all come from this one call, so border colour, badge and text
    // agree. Here s is the row status, not the screen state.
    val s = sessionRowStatus(session, hostOnline)
    val busy = s.tone == SessionTone.Busy
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // Bounding the row's height to its content's minimum intrinsic height lets the border's
        // fillMaxHeight match the text column exactly instead of taking the incoming maximum
        // height.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            // Status-coloured left border: pending=amber / active=green /
            // busy=dark green / exited=red / offline=grey.
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(statusBorderColor(s.tone)),
            )
            // SpaceBetween pushes the menu button to the right edge, while the weighted left part
            // takes the remaining width.
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                // Tool glyph in a 28dp box; a 9dp busy dot overlays the bottom-right
                Box(modifier = Modifier.size(28.dp), contentAlignment = Alignment.Center) {
                    // Glyph text comes from the session's current tool at 17sp, centred in the
                    // box.
                    Text(ToolIcons.lookup(session.currentTool), fontSize = 17.sp)
                    // Declared after the glyph, so the dot paints over it.
                    if (busy) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .size(9.dp)
                                .background(BusyBadgeColor, CircleShape),
                        )
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                // weight(1f) lets long titles use the free width. Only this text column is
                // tappable, so taps on the glyph or the menu button do not open the session.
                Column(modifier = Modifier.weight(1f).clickableOpen(onOpen)) {
                    // Title: the user-editable tab name
                    Text(session.title, style = MaterialTheme.typography.bodyLarge)
                    // Subtitle from the session's row status
                    Text(s.subtitle, style = MaterialTheme.typography.bodySmall)
                    // Host name and status word joined by a middle dot, for example "laptop ·
                    // idle" when statusWord is "idle".
                    Text(
                        session.hostDeviceName + " \u00b7 " + s.statusWord,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // Wrapping both in a Box anchors the dropdown to the button's position.
            Box {
                IconButton(onClick = { contextMenuExpanded = true }) {
                    Text("\u22EF") // opens the per-session menu
                }
                DropdownMenu(
                    expanded = contextMenuExpanded,
                    onDismissRequest = { contextMenuExpanded = false },
                ) {
                    // Every item collapses the menu before acting, so the menu never stays open
                    // behind a navigation or dialog.
                    DropdownMenuItem(
                        text = { Text("Open") },
                        onClick = {
                            contextMenuExpanded = false
                            onOpen()
                        },
                    )
                    // Only flips the local flag; the dialog below is composed on the next
                    // recomposition.
                    DropdownMenuItem(
                        text = { Text("Rename\u2026") },
                        onClick = {
                            contextMenuExpanded = false
                            renameDialogOpen = true
                        },
                    )
                    // Calls onClose straight away; the shown code asks for no confirmation.
                    DropdownMenuItem(
                        text = { Text("Exit terminal") },
                        onClick = {
                            contextMenuExpanded = false
                            onClose()
                        },
                    )
                }
            }
            }
        }
    }
    if (renameDialogOpen) {
        // Remembered inside the if block, so the field is discarded on close and starts from the
        // current title each time the dialog opens.
        var renameText by remember { mutableStateOf(session.title) }
        // Confirm passes the text exactly as typed, then closes; dismissing or Cancel closes
        // without calling onRename.
        AlertDialog(
            onDismissRequest = { renameDialogOpen = false },
            title = { Text("Rename terminal") },
            text = {
                OutlinedTextField(value = renameText, onValueChange = { renameText = it })
            },
            confirmButton = {
                TextButton(onClick = {
                    onRename(renameText)
                    renameDialogOpen = false
                }) { Text("Rename") }
            },
            dismissButton = {
                TextButton(onClick = { renameDialogOpen = false }) { Text("Cancel") }
            },
        )
    }
}

/** Makes the row body open the session when tapped. */
private fun Modifier.clickableOpen(onOpen: () -> Unit): Modifier = clickable(onClick = onOpen)

/** Amber border for a pending (not-yet-assigned) terminal row. */
private val StatusPendingColor = Color(0xFFF59E0B)

/** Green border for an active (attached, idle) session. */
private val StatusActiveColor = Color(0xFF27C93F)

/** Dark green border for a session with a running task. */
private val StatusBusyColor = Color(0xFF15803D)

/** Red border for an exited (finished) session. */
private val StatusExitedColor = Color(0xFFEF4444)

/** Grey border for a session whose host is offline. */
private val StatusOfflineColor = Color(0xFF52525B)

/** Resolves the coloured left-border for a session status tone. */
private fun statusBorderColor(tone: SessionTone): Color = when (tone) {
    // Used as an expression with no else branch, this when must cover every tone, so each new
    // SessionTone value needs a colour here before the code compiles.
    SessionTone.Pending -> StatusPendingColor
    SessionTone.Active -> StatusActiveColor
    SessionTone.Busy -> StatusBusyColor
    SessionTone.Exited -> StatusExitedColor
    SessionTone.Offline -> StatusOfflineColor
}
