/*
 * Renders the device list from the view model's UI state: a spinner while loading, an error line
 * on failure, or one lazy list with a host section and a viewer section. Each row keeps its own
 * confirmation flag and calls back into the view model only after the user confirms in
 * RevokeDialog. Action errors from the view model are collected into a snackbar host laid over the
 * list. DeviceRow gives hosts and viewers the same card layout, differing only in the detail text
 * and the label lambda.
 */
package com.torrorio.vyre.feature.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.torrorio.vyre.protocol.HostDeviceDto
import com.torrorio.vyre.protocol.ViewerDto

/**
 * Lists the account's host devices and viewers; each row offers Revoke after a confirmation.
 * A failed revoke shows in the snackbar. The labels and the dialog text are the lambdas held in
 * DeviceListScreenLabels.
 */
@Composable
fun DeviceListScreen(viewModel: DeviceListViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, so the error stream is collected once while the screen stays composed.
    LaunchedEffect(Unit) { viewModel.actionError.collect(SnackbarMessageCollector(snackbar)) }
    Box(modifier = Modifier.fillMaxSize()) {
        when (val s = state) {
            is DeviceListUiState.Loading -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
            is DeviceListUiState.Loaded -> {
                val hosts = s.devices.hostDevices
                val viewers = s.devices.viewers
                // Keyed on the list and the view model, so the item content object is rebuilt only
                // when either changes and is reused across other recompositions.
                val hostContent = remember(hosts, viewModel) { HostDeviceItemContent(hosts, viewModel) }
                val viewerContent = remember(viewers, viewModel) { ViewerItemContent(viewers, viewModel) }
                LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    item(content = DeviceListScreenLabels.hostDevicesHeader)
                    // The key lambda reads each host's id, and the content type function returns
                    // null for every item, so all host rows share one type.
                    items(
                        count = hosts.size,
                        key = HostDeviceKeyLookup({ (it as HostDeviceDto).id }, hosts),
                        contentType = HostDeviceContentTypeLookup(HostDeviceDefaultContentType, hosts),
                    ) { index -> hostContent(this, index) }
                    item(content = DeviceListScreenLabels.viewersHeader)
                    items(
                        count = viewers.size,
                        key = ViewerKeyLookup({ (it as ViewerDto).id }, viewers),
                        contentType = ViewerContentTypeLookup(ViewerDefaultContentType, viewers),
                    ) { index -> viewerContent(this, index) }
                }
            }
            is DeviceListUiState.Error -> {
                Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
                    // Shows the state's message after a fixed prefix; this branch offers no retry
                    // action.
                    Text("Couldn't load devices: ${s.message}", color = MaterialTheme.colorScheme.error)
                }
            }
        }
        // Placed after the when, so it draws above whichever state is showing, pinned to the
        // bottom centre.
        SnackbarHost(hostState = snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/** A host device: name, platform and online state, and Revoke behind the confirmation. */
@Composable
internal fun HostDeviceRow(device: HostDeviceDto, onRevoke: () -> Unit) {
    // Plain remember: the flag belongs to this row and is dropped if the row leaves composition,
    // for example when it scrolls away.
    var confirm by remember { mutableStateOf(false) }
    DeviceRow(
        name = device.name,
        detail = device.platform + " \u00b7 " + if (device.isOnline) "online" else "offline",
        onRevokeClick = { confirm = true },
        revokeLabel = DeviceListScreenLabels.hostRevokeLabel,
    )
    // Confirm closes the dialog before calling onRevoke; Cancel, back or a tap outside only closes
    // it.
    if (confirm) RevokeDialog(device.name, onConfirm = { confirm = false; onRevoke() }, onDismiss = { confirm = false })
}

/** A viewer (this device or another): name, platform and last seen, and Revoke behind the confirmation. */
@Composable
internal fun ViewerRow(viewer: ViewerDto, onRevoke: () -> Unit) {
    var confirm by remember { mutableStateOf(false) }
    DeviceRow(
        name = viewer.name,
        detail = viewer.platform + (viewer.lastSeenAt?.let { " \u00b7 last seen $it" } ?: ""),
        onRevokeClick = { confirm = true },
        revokeLabel = DeviceListScreenLabels.viewerRevokeLabel,
    )
    if (confirm) RevokeDialog(viewer.name, onConfirm = { confirm = false; onRevoke() }, onDismiss = { confirm = false })
}

/**
 * Shared card layout of both row kinds; the text column takes weight 1f, so the Revoke button
 * keeps its own width at the end of the row.
 */
@Composable
private fun DeviceRow(
    name: String,
    detail: String,
    onRevokeClick: () -> Unit,
    revokeLabel: @Composable RowScope.() -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(name, style = MaterialTheme.typography.bodyLarge)
                Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            TextButton(onClick = onRevokeClick, content = revokeLabel)
        }
    }
}

/** Confirms a revoke; only the confirm button calls [onConfirm]. */
@Composable
private fun RevokeDialog(name: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The body text and button labels come from DeviceListScreenLabels, so the same lambda
    // instances are passed on every call; only the title is built here, for example "Revoke
    // laptop?".
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm, content = DeviceListScreenLabels.dialogRevokeLabel) },
        dismissButton = { TextButton(onClick = onDismiss, content = DeviceListScreenLabels.dialogCancelLabel) },
        title = { Text("Revoke $name?") },
        text = DeviceListScreenLabels.revokeDialogText,
    )
}
