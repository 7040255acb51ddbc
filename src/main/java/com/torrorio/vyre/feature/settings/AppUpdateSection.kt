/*
 * Shows the in-app update flow in two places, a settings section and a banner for the main shell,
 * and each reads UpdateState from an AppUpdateViewModel. Both composables ask the model for its
 * launch-time check when they enter composition. The section turns the current state into a status
 * line, an optional progress bar and the matching buttons. The banner renders only while a release
 * is available. Button taps call back into the model (install, checkNow,
 * openInstallPermissionSettings). The model then emits a new state, which recomposes the UI.
 */
package com.torrorio.vyre.feature.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.torrorio.vyre.protocol.UpdateState

/**
 * Settings → "App updates" section.
 *
 * This section owns only the update *flow*: a status line, a progress bar while
 * downloading, and the action that matches the current state.
 */
@Composable
fun AppUpdateSection(model: AppUpdateViewModel = hiltViewModel()) {
    // collectAsState recomposes the section on every emitted state, so the text, bar and buttons
    // below always follow the latest value.
    val state by model.state.collectAsState()
    val context = LocalContext.current

    // Visiting the section triggers the launch-time check.
    LaunchedEffect(Unit) { model.checkOnLaunch() }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("App updates", style = MaterialTheme.typography.bodyLarge)
        Text(
            text = statusLine(state),
            modifier = Modifier.padding(top = 4.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The safe cast yields null for every other state, so the progress bar appears only while
        // downloading.
        val downloading = state as? UpdateState.Downloading
        if (downloading != null) {
            val fraction = downloading.fraction
            // A null fraction means the download's progress is not known, so the bar runs
            // indeterminate instead of showing a fixed amount.
            if (fraction == null) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            } else {
                LinearProgressIndicator(
                    progress = { fraction },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                )
            }
        }

        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Binding the state to a local val lets the Failed branch read current.release through
            // a smart cast, which the delegated state property cannot give; Idle, UpToDate and
            // HandedToInstaller fall through to the plain "Check now" action.
            when (val current = state) {
                is UpdateState.Checking -> CircularProgressIndicator(modifier = Modifier.size(20.dp))

                is UpdateState.Available -> Button(onClick = model::install) {
                    Text("Download & install")
                }

                is UpdateState.Downloading -> Unit // The bar above is the whole story.

                is UpdateState.NeedsInstallPermission -> {
                    Button(onClick = model::openInstallPermissionSettings) {
                        Text("Allow installs from Vyre")
                    }
                    // After the user grants the permission in system settings, this re-runs
                    // install instead of starting a fresh check.
                    TextButton(onClick = model::install) { Text("Try again") }
                }

                is UpdateState.Failed -> {
                    // With a known release the retry re-runs the download, otherwise the check;
                    // the browser link stays available either way.
                    Button(onClick = if (current.release != null) model::install else model::checkNow) {
                        Text("Retry")
                    }
                    TextButton(onClick = { openDownloadPage(context) }) {
                        Text("Open download page")
                    }
                }

                else -> TextButton(onClick = model::checkNow) { Text("Check now") }
            }
        }
    }
}

/**
 * Slim banner for the main shell: visible only while an update is available,
 * invisible otherwise. Tapping it calls [onOpenSettings].
 */
@Composable
fun UpdateAvailableBanner(
    onOpenSettings: () -> Unit,
    model: AppUpdateViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsState()

    // LaunchedEffect keyed on Unit runs this once each time the banner enters composition, the
    // same way the settings section does.
    LaunchedEffect(Unit) { model.checkOnLaunch() }

    // The early return leaves the banner with no content for any state other than Available, and
    // it supplies the version string shown below.
    val version = (state as? UpdateState.Available)?.release?.version ?: return
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpenSettings),
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Text(
            text = "Vyre $version is available — tap to update",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Idle and Checking share one text, so the line already reads as checking before the model has
 * begun the check.
 */
private fun statusLine(state: UpdateState): String = when (state) {
    is UpdateState.Idle -> "Checking for updates…"
    is UpdateState.Checking -> "Checking for updates…"
    is UpdateState.UpToDate -> "Version ${state.installedVersion} — up to date"
    is UpdateState.Available -> "Vyre ${state.release.version} is available (${
        megabytes(state.release.sizeBytes)
    })"
    is UpdateState.Downloading -> "Downloading Vyre ${state.release.version}…"
    is UpdateState.HandedToInstaller -> "Vyre ${state.release.version} is downloaded" +
        " — finish in the installer Android opened."
    is UpdateState.NeedsInstallPermission ->
        "Android needs your permission for Vyre to install its own updates."
    is UpdateState.Failed -> state.message
}

/**
 * Sizes use decimal megabytes, so 2_500_000 bytes gives "2.5 MB"; zero or negative sizes print
 * "unknown size". format uses the default locale, so the decimal separator can be a comma.
 */
private fun megabytes(bytes: Long): String =
    when {
        bytes <= 0 -> "unknown size"
        else -> "%.1f MB".format(bytes / 1_000_000.0)
    }

private fun openDownloadPage(context: Context) {
    // runCatching swallows any exception from startActivity, such as when no activity handles the
    // view intent, so the tap does nothing instead of crashing the screen.
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://updates.example/download")),
        )
    }
}
