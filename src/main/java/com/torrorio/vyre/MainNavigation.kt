/*
 * Shows the app's main screen: a bottom bar of four tabs, an update banner on top, and a
 * Navigation 3 display for the selected tab's screens. Choosing a tab (or tapping the banner)
 * changes one state value. That value keys the back stack, so each switch builds a new stack
 * seeded with the tab's start key. The entry provider maps each destination type to its screen,
 * and screens push further destinations onto that same stack through callbacks.
 */
package com.torrorio.vyre

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.torrorio.vyre.feature.devices.DeviceListScreen
import com.torrorio.vyre.feature.help.HelpScreen
import com.torrorio.vyre.feature.help.HelpTab
import com.torrorio.vyre.feature.help.WelcomePane
import com.torrorio.vyre.feature.notifications.NotificationListScreen
import com.torrorio.vyre.feature.settings.SavedCommandsScreen
import com.torrorio.vyre.feature.settings.SettingsScreen
import com.torrorio.vyre.feature.settings.UpdateAvailableBanner
import com.torrorio.vyre.feature.terminal.TerminalScreen
import com.torrorio.vyre.feature.terminal.TerminalSessionListScreen

/**
 * Top-level navigation: a bar of tabs and a [NavDisplay] whose back stack is keyed on the
 * selected tab, so each tab starts from its own root.
 */
@Composable
fun MainNavigation() {
    // Held with remember rather than rememberSaveable, so the chosen tab lasts across
    // recompositions only, and the app reopens on Terminals after the activity is recreated.
    var tab by remember { mutableStateOf(Tab.TERMINALS) }

    // The banner's callback only switches the tab; because of key(tab) below, Settings opens at
    // its root screen.
    Scaffold(
        topBar = { UpdateAvailableBanner(onOpenSettings = { tab = Tab.SETTINGS }) },
        bottomBar = {
        NavigationBar {
            // Each item is selected when its enum matches tab, and uses the same string for the
            // icon's content description and the label.
            NavigationBarItem(
                selected = tab == Tab.TERMINALS,
                onClick = { tab = Tab.TERMINALS },
                icon = { Icon(Icons.Filled.Terminal, VyreStrings.tabTerminals()) },
                label = { Text(VyreStrings.tabTerminals()) },
            )
            NavigationBarItem(
                selected = tab == Tab.DEVICES,
                onClick = { tab = Tab.DEVICES },
                icon = { Icon(Icons.Filled.Devices, VyreStrings.tabDevices()) },
                label = { Text(VyreStrings.tabDevices()) },
            )
            NavigationBarItem(
                selected = tab == Tab.NOTIFICATIONS,
                onClick = { tab = Tab.NOTIFICATIONS },
                icon = { Icon(Icons.Filled.Notifications, VyreStrings.tabNotifications()) },
                label = { Text(VyreStrings.tabNotifications()) },
            )
            NavigationBarItem(
                selected = tab == Tab.SETTINGS,
                onClick = { tab = Tab.SETTINGS },
                icon = { Icon(Icons.Filled.Settings, VyreStrings.tabSettings()) },
                label = { Text(VyreStrings.tabSettings()) },
            )
        }
        },
    ) { padding ->
        key(tab) {
        // Inside key(tab), this stack leaves composition when the tab changes, so going back to an
        // earlier tab starts again from tab.startKey.
        val backStack = rememberNavBackStack(tab.startKey)
        // removeLastOrNull pops the top destination and returns null on an empty list instead of
        // throwing. The first decorator gives each entry its own saved UI state; the second scopes
        // ViewModels to the entry.
        NavDisplay(
            backStack = backStack,
            onBack = { backStack.removeLastOrNull() },
            entryDecorators = listOf(rememberSaveableStateHolderNavEntryDecorator(), rememberViewModelStoreNavEntryDecorator()),
            modifier = Modifier.padding(padding),
            entryProvider = entryProvider {
                // Destinations without arguments map straight to their screen.
                entry<DevicesDest> { DeviceListScreen() }

                // The Terminals landing page: list of open sessions, with a welcome pane as the
                // empty state. Tapping a session opens it.
                entry<TerminalListDest> {
                    // The session's id and title are copied into the pushed key, so Back returns
                    // to this list. The welcome slot passes the list's onNewTab through and opens
                    // Help on its BASICS tab.
                    TerminalSessionListScreen(
                        onOpenSession = { session -> backStack.add(TerminalDest(session.id, session.title)) },
                        welcome = { onNewTab -> WelcomePane(onNewTab = onNewTab, onOpenHelp = { backStack.add(HelpDest(tab = HelpTab.BASICS.name)) }) },
                    )
                }

                // A single terminal session. Tapping a status bar item opens Help on the tab
                // that covers that item.
                entry<TerminalDest> { key ->
                    TerminalScreen(
                        sessionId = key.sessionId,
                        title = key.title,
                        onOpenHelp = { item ->
                            backStack.add(
                                HelpDest(tab = HelpTab.forItem(item).name, focusItem = item),
                            )
                        },
                    )
                }

                entry<NotificationsDest> { NotificationListScreen() }

                entry<SettingsDest> {
                    // SavedCommandsDest is pushed as a single object; HelpDest() uses its default
                    // arguments.
                    SettingsScreen(onOpenSavedCommands = { backStack.add(SavedCommandsDest) }, onOpenHelp = { backStack.add(HelpDest()) })
                }
                entry<SavedCommandsDest> { SavedCommandsScreen() }

                // The tab travels as the enum's name string, for example "BASICS", and HelpTab.of
                // turns it back into a tab.
                entry<HelpDest> { HelpScreen(HelpTab.of(it.tab), it.focusItem) }
            },
        )
        }
    }
}
