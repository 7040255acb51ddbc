/*
 * Renders notifications from the view model's UI state as a spinner, an error line, or a lazy
 * list. The list holds a header row, an optional empty-state line and one card per notification.
 * The header's button and each unread card's tap call straight into the view model, and the screen
 * keeps no state of its own beyond the snackbar host. Action errors arrive on a separate stream
 * and are shown one at a time in that snackbar.
 */
package com.torrorio.vyre.feature.notifications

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
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.torrorio.vyre.protocol.NotificationDto

/**
 * Lists the notifications, newest first, with "Mark all read" above them. Tapping an unread
 * notification marks it read; failures show in the snackbar.
 */
@Composable
fun NotificationListScreen(viewModel: NotificationListViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, so the error stream is collected once while the screen stays composed.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the current snackbar is dismissed, so messages arriving
        // together are shown one after another.
        viewModel.actionError.collect { msg -> snackbar.showSnackbar(msg) }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        when (val s = state) {
            is NotificationListUiState.Loading -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
            is NotificationListUiState.Loaded -> LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                // Fixed string keys for the header and the empty line sit beside the
                // notifications' id keys; LazyColumn rejects duplicate keys, so ids must be unique
                // in the list.
                item(key = "header") {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("Notifications", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        // The button stays enabled whatever the read state; every tap goes to
                        // markAllRead.
                        TextButton(
                            onClick = viewModel::markAllRead,
                            content = NotificationListScreenLabels.markAllReadLabel,
                        )
                    }
                }
                // With an empty list the header still shows, followed by this line.
                if (s.notifications.isEmpty()) {
                    item(key = "empty") { Text("No notifications yet.") }
                }
                items(s.notifications, key = { it.id }) { n ->
                    NotificationRow(n, onMarkRead = { viewModel.markRead(n.id) })
                }
            }
            is NotificationListUiState.Error -> {
                Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
                    Text("Couldn't load notifications: ${s.message}", color = MaterialTheme.colorScheme.error)
                }
            }
        }
        SnackbarHost(hostState = snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/** One notification; an unread one has a bold title and is marked read on tap. */
@Composable
private fun NotificationRow(notification: NotificationDto, onMarkRead: () -> Unit) {
    // A notification counts as unread only while readAt is null.
    val unread = notification.readAt == null
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(enabled = unread, onClick = onMarkRead),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                notification.title,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (unread) FontWeight.Bold else FontWeight.Normal,
            )
            // The detail line is skipped when detail is null.
            notification.detail?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // createdAt is shown as it arrives, with no formatting.
            Text(
                notification.createdAt,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
