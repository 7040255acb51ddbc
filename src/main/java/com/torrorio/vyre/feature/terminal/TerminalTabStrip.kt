/*
 * Draws a horizontally scrolling row of terminal tab chips followed by an optional add button.
 * TerminalTabStrip loops over the tab summaries and builds one TabChip per tab. It marks a chip
 * active when its sessionId equals activeSessionId, and it passes a close lambda only while more
 * than one tab exists. AddTabButton appears only when openable sessions exist and keeps its own
 * menu-open flag. All actions flow back up through the onSelect, onClose and onOpen callbacks,
 * which carry either a session id or the chosen session object.
 */
package com.torrorio.vyre.feature.terminal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.torrorio.vyre.protocol.TerminalSessionDto

// Green dot signalling unread output on a tab.
private val UnreadDotColor = Color(0xFF22C55E)

// Cap the chip title so one long session name cannot eat the whole strip; the label ellipsizes.
private val MaxChipTitleWidth = 132.dp

// The chip strip: one chip per tab (tap selects, the active chip carries an X to close while more than one tab is open) and a trailing "+" that
// opens a picker of the openable sessions. A parked tab shows a lock icon, an unread tab shows a dot.
@Composable
fun TerminalTabStrip(
    tabs: List<TerminalTabSummary>,
    activeSessionId: String?,
    openable: List<TerminalSessionDto>,
    onSelect: (String) -> Unit,
    onClose: (String) -> Unit,
    onOpen: (TerminalSessionDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // horizontalScroll lets the chips run past the screen width, and rememberScrollState keeps the
    // scroll offset across recompositions.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null activeSessionId leaves every chip inactive, so no chip shows a close button in
        // that case.
        for (summary in tabs) {
            TabChip(
                summary = summary,
                active = summary.sessionId == activeSessionId,
                onSelect = { onSelect(summary.sessionId) },
                // No close action when only one tab remains.
                onClose = if (tabs.size > 1) { { onClose(summary.sessionId) } } else null,
            )
        }
        // With an empty openable list the "+" is left out entirely, so the strip holds only chips.
        if (openable.isNotEmpty()) {
            AddTabButton(openable = openable, onOpen = onOpen)
        }
    }
}

@Composable
private fun TabChip(
    summary: TerminalTabSummary,
    active: Boolean,
    onSelect: () -> Unit,
    onClose: (() -> Unit)?,
) {
    // The active chip uses the secondary container, and onContainer picks the content colour that
    // pairs with whichever container was chosen.
    val container = if (active) {
        MaterialTheme.colorScheme.secondaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    val onContainer = if (active) {
        MaterialTheme.colorScheme.onSecondaryContainer
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    Row(
        // The content description spells out the chip's state (held / new output / idle).
        modifier = Modifier
            .background(container, RoundedCornerShape(8.dp))
            .clickable(onClick = onSelect)
            .padding(start = 10.dp, top = 6.dp, end = if (active && onClose != null) 2.dp else 10.dp, bottom = 6.dp)
            .semantics {
                // For example, a parked idle tab titled "build" reads "build, held by another
                // device, idle".
                contentDescription = buildString {
                    append(summary.title)
                    if (summary.parked) append(", held by another device")
                    if (summary.unread) append(", new output")
                    if (!summary.live) append(", idle")
                }
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The lock has a null description because the semantics block above already announces the
        // parked state.
        if (summary.parked) {
            Icon(
                Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = onContainer.copy(alpha = 0.7f),
            )
            Spacer(Modifier.width(4.dp))
        }
        Text(
            text = summary.title,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
            color = if (summary.live) onContainer else onContainer.copy(alpha = 0.55f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = MaxChipTitleWidth),
        )
        // The dot sits after the title, with the spacer added only when the dot is drawn.
        if (summary.unread) {
            Spacer(Modifier.width(5.dp))
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(UnreadDotColor, CircleShape),
            )
        }
        // Closing needs both conditions, so a user must first select a tab before its X appears,
        // and a lone tab never gets one.
        if (active && onClose != null) {
            IconButton(onClick = onClose, modifier = Modifier.size(28.dp)) {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = "Close ${summary.title}",
                    modifier = Modifier.size(15.dp),
                    tint = onContainer,
                )
            }
        }
    }
}

@Composable
private fun AddTabButton(
    openable: List<TerminalSessionDto>,
    onOpen: (TerminalSessionDto) -> Unit,
) {
    // The flag is remembered per AddTabButton, so the menu's open state survives recomposition but
    // is not shared with anything else.
    var menuOpen by remember { mutableStateOf(false) }
    // The Box anchors the dropdown to the "+" button's position.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Filled.Add, contentDescription = "Open another terminal")
        }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            for (session in openable) {
                DropdownMenuItem(
                    text = { Text("${session.title}  ·  ${session.hostDeviceName}") },
                    onClick = {
                        menuOpen = false
                        onOpen(session)
                    },
                )
            }
        }
    }
}
