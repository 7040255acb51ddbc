package com.torrorio.vyre.feature.help

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.torrorio.vyre.protocol.HelpContent

private const val DOWNLOAD_URL = "https://app.example/download"

/**
 * The new-tab welcome page: the [GettingStarted] card on the surface-variant container, with the
 * welcome actions and the dismiss button. Leaving the page marks the welcome as seen, except on a
 * configuration change or when the user left for Help.
 */
@Composable
fun WelcomePane(
    onNewTab: () -> Unit,
    onOpenHelp: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolved here and passed to GettingStarted below, so the checklist and the dispose logic
    // work on the same instance.
    val vm: GettingStartedViewModel = hiltViewModel()
    // Captured during composition because onDispose needs it later to tell a configuration change
    // from really leaving the page.
    val activity = findActivity(LocalContext.current)
    // Set when the user leaves for Help, so the dispose below does not mark the welcome seen.
    val leavingForHelp = remember { booleanArrayOf(false) }
    // Keyed on vm, so the effect is disposed and restarted only when the view model instance
    // changes, not on every recomposition.
    DisposableEffect(vm) {
        onDispose {
            // Rotation and other configuration changes do not count as leaving the page.
            if (activity == null || !activity.isChangingConfigurations) {
                if (!leavingForHelp[0]) {
                    vm.markWelcomeSeen()
                }
            }
        }
    }
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
        ),
    ) {
        // Help is wrapped so the flag is set before navigating; once set, the later dispose skips
        // markWelcomeSeen.
        GettingStarted(
            welcomeVariant = true,
            onNewTab = onNewTab,
            onOpenHelp = {
                leavingForHelp[0] = true
                onOpenHelp()
            },
            modifier = Modifier.padding(16.dp),
            viewModel = vm,
        )
    }
}

/**
 * The getting-started checklist with its progress and fix actions. The welcome variant uses the
 * larger title and offers the Help button and the dismiss action; otherwise a switch controls
 * whether the welcome page is shown.
 */
@Composable
fun GettingStarted(
    welcomeVariant: Boolean,
    onNewTab: (() -> Unit)?,
    onOpenHelp: (() -> Unit)?,
    modifier: Modifier = Modifier,
    viewModel: GettingStartedViewModel = hiltViewModel(),
) {
    val content = HelpContent.current.welcome
    val uiState by viewModel.uiState.collectAsState()
    val dismissed by viewModel.welcomeDismissed.collectAsState()
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current
    // Counts only entries the content defines. With three entries of which two are done, the
    // counter reads "2 of 3 done".
    val doneCount = content.checklist.count { uiState.checklist.isDone(it.id) }
    Column(modifier = modifier) {
        Text(
            text = content.title,
            style = if (welcomeVariant) MaterialTheme.typography.headlineSmall
            else MaterialTheme.typography.titleLarge,
            modifier = Modifier.semantics { heading() },
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = content.intro.forAndroid,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))
        // Checklist heading with the progress counter beside it.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = content.checklistTitle,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier
                    .weight(1f)
                    .semantics { heading() },
            )
            Text(
                text = "$doneCount of ${content.checklist.size} done",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        content.checklist.forEach { entry ->
            ChecklistRow(
                label = entry.label.forAndroid,
                hint = entry.hint.forAndroid,
                done = uiState.checklist.isDone(entry.id),
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Nothing is offered until the checklist has loaded; without a host the download
            // link is offered instead of New Tab.
            when {
                // Branch order matters. A loaded state with no host always offers the download,
                // even when onNewTab is given. Before loading, neither button appears.
                uiState.loaded && !uiState.checklist.hasHost ->
                    Button(onClick = {
                        context.openLink(uriHandler::openUri, DOWNLOAD_URL)
                    }) { Text("Get the host") }
                // A null onNewTab leaves this slot empty rather than showing a dead button.
                uiState.loaded && onNewTab != null ->
                    Button(onClick = onNewTab) { Text("New Tab") }
            }
            // Needs both the welcome variant and a callback. The non-welcome variant never shows
            // Help.
            if (welcomeVariant && onOpenHelp != null) {
                OutlinedButton(onClick = onOpenHelp) { Text("Open Help") }
            }
        }
        // dismissed is the inverse of "shown". The switch displays !dismissed, and turning it on
        // stores dismissed = false.
        if (welcomeVariant) {
            // Hides the welcome page from now on.
            TextButton(
                onClick = { viewModel.setWelcomeDismissed(true) },
                modifier = Modifier.padding(top = 4.dp),
            ) { Text(content.dismiss) }
        } else {
            // The preference switch; the whole row is the toggle target.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .toggleable(
                        value = !dismissed,
                        role = Role.Switch,
                        onValueChange = { viewModel.setWelcomeDismissed(!it) },
                    )
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Show this when there are no tabs",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                // Decorative in the a11y tree: the row's toggleable merges descendants and owns
                // the role and label.
                Switch(checked = !dismissed, onCheckedChange = null)
            }
        }
    }
}

/**
 * One step: done shows a check glyph beside the label, to-do a plain outlined circle.
 */
@Composable
private fun ChecklistRow(label: String, hint: String, done: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .semantics(mergeDescendants = true) {
                // Merged with the label and hint, so the row is read as one item with this state
                // word attached.
                stateDescription = if (done) "Done" else "To do"
            },
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Fixed 20dp slot keeps the text column at the same offset whether the 20dp icon or the
        // smaller 16dp circle is drawn.
        Box(
            modifier = Modifier
                .size(20.dp)
                .padding(top = 2.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (done) {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    // The row merges descendants; the state word above carries the meaning.
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .border(2.dp, MaterialTheme.colorScheme.onSurfaceVariant, CircleShape),
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(text = label, style = MaterialTheme.typography.bodyLarge)
            Text(
                text = hint,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Opens [url] with [open]; if that fails, tells the user with a toast instead of crashing.
 */
fun Context.openLink(open: (String) -> Unit, url: String) {
    try {
        open(url)
    } catch (e: Exception) {
        Toast.makeText(this, "No app on this phone can open $url", Toast.LENGTH_LONG).show()
    }
}

/** Composition Context → owning Activity, through however many wrappers sit in between. */
private fun findActivity(context: Context): Activity? {
    var current = context
    // Unwraps ContextWrapper layers such as theme wrappers until an Activity is reached.
    while (current !is Activity) {
        // A non-wrapper that is not an Activity ends the chain. The caller then treats disposal as
        // leaving the page.
        if (current !is ContextWrapper) return null
        current = current.baseContext
    }
    return current
}
