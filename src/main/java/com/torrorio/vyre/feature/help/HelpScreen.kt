/*
 * Shows a tabbed help screen whose selected tab and focused item are kept in saveable state. The
 * tab row switches tabs and clears the focus. ABOUT and START have their own content. Every other
 * tab looks up its section in HelpContent.current and hands that section's Android items to
 * SectionTab, which scrolls to and highlights the focused item. LinkButton renders both item links
 * and the About links.
 */
package com.torrorio.vyre.feature.help

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import com.torrorio.vyre.protocol.HelpContent
import com.torrorio.vyre.protocol.HelpItem
import com.torrorio.vyre.protocol.HelpLink

/** Help area with sectioned help content plus About links. */
@Composable
fun HelpScreen(
    initialTab: HelpTab = HelpTab.START,
    focusItem: String? = null,
    onNewTab: (() -> Unit)? = null,
) {
    // rememberSaveable keeps the chosen tab across configuration changes, so initialTab only
    // applies on the first composition and later changes to it are ignored.
    var tab by rememberSaveable { mutableStateOf(initialTab) }
    // Seeded once from focusItem. Any tab click sets it to null, so the highlight and auto-scroll
    // apply only to the tab first shown.
    var focus by rememberSaveable { mutableStateOf(focusItem) }
    Column(Modifier.fillMaxSize()) {
        Text(
            "Help",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                .semantics { heading() },
        )
        // The row iterates HelpTab.entries in declaration order, so an ordinal matches the index
        // of the tab it marks as selected.
        PrimaryScrollableTabRow(selectedTabIndex = tab.ordinal, edgePadding = 16.dp) {
            HelpTab.entries.forEach { t ->
                Tab(
                    selected = tab == t,
                    onClick = { tab = t; focus = null },
                    text = { Text(t.label) },
                )
            }
        }
        // Tabs other than ABOUT and START must have a non-null sectionId that
        // HelpContent.current.section resolves, or the two !! operators throw during composition.
        when (tab) {
            HelpTab.ABOUT -> AboutTab()
            // The START tab wraps GettingStarted in its own scrolling column and passes
            // welcomeVariant = false and onOpenHelp = null, forwarding only onNewTab.
            HelpTab.START -> Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) { GettingStarted(welcomeVariant = false, onNewTab = onNewTab, onOpenHelp = null) }
            else -> SectionTab(
                items = HelpContent.current.section(tab.sectionId!!)!!.androidItems,
                focusItem = focus,
            )
        }
    }
}

@Composable
private fun SectionTab(items: List<HelpItem>, focusItem: String?) {
    val listState = rememberLazyListState()
    // Scroll to the focused item, if it is in the list.
    LaunchedEffect(items, focusItem) {
        // The index is -1 when focusItem is null or matches no id, and then no scroll happens. If
        // the focus matches the third item, the index is 2 and the list animates to position 2.
        // The effect restarts whenever items or focusItem changes.
        val index = items.indexOfFirst { it.id == focusItem }
        if (index >= 0) listState.animateScrollToItem(index)
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(8.dp),
    ) {
        // LazyColumn requires each key to be unique, so two HelpItems sharing an id would make it
        // throw.
        items(items, key = { it.id }) { item ->
            val isFocus = item.id == focusItem
            // The background is applied before the padding, so the highlight covers the item's 8dp
            // inset as well as its text.
            Column(
                Modifier
                    .fillMaxWidth()
                    .then(
                        if (isFocus) Modifier.background(
                            MaterialTheme.colorScheme.secondaryContainer,
                            RoundedCornerShape(8.dp),
                        ) else Modifier,
                    )
                    .padding(8.dp),
            ) {
                Text(
                    item.title.forAndroid,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.semantics { heading() },
                )
                // A 4dp spacer comes before every paragraph, including the first, which separates
                // it from the title.
                item.body.forEach { paragraph ->
                    Spacer(Modifier.height(4.dp))
                    Text(paragraph.forAndroid, style = MaterialTheme.typography.bodyMedium)
                }
                // The button appears only when the item has a link.
                item.link?.let { LinkButton(it) }
            }
        }
    }
}

@Composable
private fun AboutTab() {
    val context = LocalContext.current
    // The lookup re-runs only when the context changes. runCatching turns a failed package lookup
    // into null, and versionName itself can be null, so either way the version line below is
    // skipped.
    val version = remember(context) {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull()
    }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text("Vyre for Android", style = MaterialTheme.typography.titleMedium, modifier = Modifier.semantics { heading() })
        if (version != null) {
            Text("Version $version", style = MaterialTheme.typography.bodyMedium)
        }
        Text(
            "Settings > App updates checks for a newer version.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 4.dp),
        )
        Spacer(Modifier.height(16.dp))
        Text("Links", style = MaterialTheme.typography.titleMedium, modifier = Modifier.semantics { heading() })
        // These links use the same LinkButton as the section items.
        HelpContent.current.links.forEach { LinkButton(it) }
        Spacer(Modifier.height(8.dp))
        Text("Questions or problems: help@support.example", style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun LinkButton(link: HelpLink) {
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current
    // A click passes the URL and the uri handler's openUri, as a function reference, to the
    // Context extension openLink, which decides how the link is opened.
    TextButton(onClick = { context.openLink(uriHandler::openUri, link.url) }) {
        Text(link.label)
    }
}
