package com.torrorio.vyre.feature.terminal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.torrorio.vyre.protocol.HoldStateDto
import com.torrorio.vyre.protocol.StreamStatus
import com.torrorio.vyre.protocol.TerminalSessionDto
import java.text.DateFormat
import java.util.Date
import kotlin.math.floor

/**
 * Terminal screen: a tab strip, the live output as scrolling monospace text, the hold / take-over
 * controls and, while this client holds the terminal, the special keys and the compose bar.
 */
@Composable
fun TerminalScreen(
    sessionId: String,
    title: String,
    onOpenHelp: (topic: String) -> Unit = {},
    viewModel: TerminalTabsViewModel =
        hiltViewModel { factory: TerminalTabsViewModel.Factory -> factory.create(sessionId, title) },
) {
    val terminal by viewModel.activeState.collectAsState()
    val tabsUi by viewModel.uiState.collectAsState()
    val scroll = rememberScrollState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keep the newest output in view as it arrives.
    LaunchedEffect(tabsUi.activeSessionId, terminal.output) { scroll.animateScrollTo(scroll.maxValue) }
    // Surface each claim failure once as a snackbar.
    LaunchedEffect(terminal.claimFailure) {
        terminal.claimFailure?.let {
            // showSnackbar suspends until the snackbar is dismissed, so the failure is cleared
            // only afterwards. Clearing it changes the key to null and restarts this effect as a
            // no-op.
            snackbarHostState.showSnackbar(it)
            viewModel.claimFailureShown()
        }
    }
    // Surface each transient error once as a snackbar.
    LaunchedEffect(terminal.transientError) {
        terminal.transientError?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.transientErrorShown()
        }
    }

    // Live resize: while this client holds the open terminal, derive cols/rows from the drawn box and
    // the monospace cell size, then send them to the ViewModel.
    val measurer = rememberTextMeasurer()
    val termStyle = remember { TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp) }
    var geom by remember { mutableStateOf(IntSize.Zero) }
    // Reruns on tab switch, stream status change, holder change (keyed on the hold too, so a claim
    // that lands between two frames is not missed) or a new box size, so the size is sent again
    // whenever any of these change.
    LaunchedEffect(tabsUi.activeSessionId, terminal.status, terminal.isHolder, terminal.hold, geom) {
        val holder = terminal.status == StreamStatus.OPEN && terminal.isHolder
        // geom stays IntSize.Zero until the first onSizeChanged, so nothing is sent before the
        // output box is laid out. A parked or peeking client never resizes.
        if (!holder || geom == IntSize.Zero) return@LaunchedEffect
        // Cell width comes from a ten-character sample, so it keeps the fraction of a glyph's width
        // that one glyph's whole pixels would lose. For example, a sample 78 px wide gives cellW =
        // 78 / 10 = 7.8.
        val sample = measurer.measure(text = "X".repeat(COLS_SAMPLE), style = termStyle).size
        val cellW = sample.width / COLS_SAMPLE.toFloat()
        val cellH = sample.height
        // Guards the divisions below against a zero cell size.
        if (cellW > 0 && cellH > 0) {
            // coerceAtLeast(1) keeps cols and rows at 1 or more even when the box is smaller than
            // one cell. For example, 780 px / 7.8 gives 100 cols, and 5 px / 7.8 gives 1.
            val cols = floor(geom.width / cellW).toInt().coerceAtLeast(1)
            val rows = floor(geom.height / cellH.toFloat()).toInt().coerceAtLeast(1)
            viewModel.resize(cols, rows)
        }
    }

    val activeTab = tabsUi.tabs.firstOrNull { it.sessionId == tabsUi.activeSessionId }
    val displayTitle = activeTab?.title ?: title
    val hold = terminal.hold
    // hold is non-null whenever showParked is true, which the hold!! uses below depend on.
    val showParked = !terminal.isHolder && hold != null

    // Callbacks remembered per ViewModel instance so they stay the same across recompositions.
    val onSelectTab = remember(viewModel) { viewModel::select }
    val onCloseTab = remember(viewModel) { viewModel::closeTab }
    val onOpenSuggestion = remember(viewModel) { { s: TerminalSessionDto -> viewModel.open(s.id, s.title) } }
    val onTakeOver = remember(viewModel) { viewModel::takeOver }
    val onPeek = remember(viewModel) { viewModel::peek }
    val onSendRaw = remember(viewModel) { viewModel::sendRawBytes }
    val onSetEnterToSend = remember(viewModel) { viewModel::setEnterToSend }
    val onReauth = remember(viewModel) { viewModel::reauthenticate }
    // Return sends pass true as the second argument and pastes pass false. Both are remembered
    // lambdas so the references stay stable across recompositions.
    val onSendReturn = remember(viewModel) { { t: String -> viewModel.sendInput(t, true) } }
    val onSendPaste = remember(viewModel) { { t: String -> viewModel.sendInput(t, false) } }

    Box(modifier = Modifier.fillMaxSize()) {
      Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
        TerminalTabStrip(
            tabs = tabsUi.tabs,
            activeSessionId = tabsUi.activeSessionId,
            openable = tabsUi.openable,
            onSelect = onSelectTab,
            onClose = onCloseTab,
            onOpen = onOpenSuggestion,
            modifier = Modifier.padding(bottom = 6.dp),
        )

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(displayTitle, style = MaterialTheme.typography.titleMedium)
            // The raw enum name of the stream status is shown as-is.
            Text("  ·  ${terminal.status.name}", style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(top = 4.dp))
            if (showParked) {
                Text(
                    "  ·  ${holdHeadline(hold!!).lowercase()}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.tertiary,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }

        terminal.errorMessage?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
        // When the session needs a fresh sign-in, offer a link to re-authenticate.
        if (terminal.needsReauth) {
            TextButton(onClick = onReauth) { Text("Your session expired. Sign in again.") }
        }

        // While peeking, a banner over the read-only output offers to take over.
        if (showParked && terminal.peeking) {
            PeekBanner(hold = hold!!, claimPending = terminal.claimPending, onTakeOver = onTakeOver)
        }

        // weight(1f) gives the output all height left between the header rows and the key row and
        // compose bar.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // The output scrolls vertically; its measured size drives the live resize above.
            Text(
                text = terminal.output,
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged { geom = it }
                    .verticalScroll(scroll)
                    .padding(vertical = 8.dp),
                style = termStyle.copy(color = MaterialTheme.colorScheme.onSurface),
                fontFamily = FontFamily.Monospace,
            )
            // Parked (not peeking): the lock card centered over the output.
            if (showParked && !terminal.peeking) {
                ParkedCard(
                    hold = hold!!,
                    claimPending = terminal.claimPending,
                    onTakeOver = onTakeOver,
                    onPeek = onPeek,
                    onExplain = { onOpenHelp("hold") },
                    modifier = Modifier.align(Alignment.Center),
                )
            }
        }

        // The compose bar + special keys send bytes, so they're withheld while parked/peeking.
        if (!showParked) {
            SpecialKeyRow(onRawBytes = onSendRaw)
            // Read only while the compose bar is shown, since it is not needed while parked.
            val enterToSend by viewModel.enterToSend.collectAsState()
            ComposeBar(
                enterToSend = enterToSend,
                onEnterToSendChange = onSetEnterToSend,
                onSend = onSendReturn,
                onInsert = onSendPaste,
            )
        }
      }
        // Placed in the outer Box, so the snackbar overlays the bottom of the screen instead of
        // taking space in the Column.
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/** Headline for who holds the session. */
private fun holdHeadline(hold: HoldStateDto): String = when (hold.holderKind) {
    "none" -> "Not open anywhere"
    else -> {
        // A blank label falls back to a generic device name instead of an empty phrase.
        val where = hold.label.ifBlank { "another device" }
        if (hold.holderAway) "Reconnecting on $where" else "Active on $where"
    }
}

/**
 * The lock card shown while another device holds the session: lock icon, headline, device details,
 * and the take-over, peek and explain actions.
 */
@Composable
private fun ParkedCard(
    hold: HoldStateDto,
    claimPending: Boolean,
    onTakeOver: () -> Unit,
    onPeek: () -> Unit,
    onExplain: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The translucent surface dims the output behind the card while it stays faintly visible.
    Box(
        modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
            modifier = Modifier.padding(16.dp).fillMaxWidth(),
        ) {
            Column(modifier = Modifier.padding(20.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    Icons.Filled.Lock, contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(28.dp),
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    holdHeadline(hold),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
                // Blank parts are dropped before joining. For example, a platform of "Android"
                // with a blank ip gives just "Android", and when both are blank the detail row is
                // omitted.
                val detail = listOf(hold.platform, hold.ip).filter { it.isNotBlank() }.joinToString(" · ")
                if (detail.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(detail, style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                }
                // A timestamp of zero or less means no start time is known, so the "since" line is
                // skipped.
                if (hold.heldSinceUnixMs > 0) {
                    val since = DateFormat.getTimeInstance(DateFormat.SHORT)
                        .format(Date(hold.heldSinceUnixMs))
                    Text("since $since", style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                }
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Disabled while a claim is in flight, so repeated taps cannot send a second
                    // claim.
                    Button(onClick = onTakeOver, enabled = !claimPending) {
                        // A holderKind of "none" means nobody holds the session, so the action
                        // reads as opening rather than taking over.
                        Text(if (hold.holderKind == "none") {
                            if (claimPending) "Opening…" else "Open here"
                        } else {
                            if (claimPending) "Taking over…" else "Take over"
                        })
                    }
                    OutlinedButton(onClick = onPeek) { Text("Peek read-only") }
                }
                TextButton(onClick = onExplain, modifier = Modifier.padding(top = 4.dp)) {
                    Text("Help: open elsewhere?")
                }
            }
        }
    }
}

/**
 * The "viewing" banner shown over the read-only output while peeking, with a take-over action.
 */
@Composable
private fun PeekBanner(hold: HoldStateDto, claimPending: Boolean, onTakeOver: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(8.dp))
        Text(
            "Viewing · ${holdHeadline(hold).lowercase()}",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        TextButton(onClick = onTakeOver, enabled = !claimPending) {
            Text(if (claimPending) "Taking over…" else "Take over")
        }
    }
}

// Width-measurement sample length used to derive the monospace cell size for live resize.
private const val COLS_SAMPLE = 10
