/*
 * The four tabs, each paired with the fixed NavKey its navigation begins from.
 */
package com.torrorio.vyre

import androidx.navigation3.runtime.NavKey

enum class Tab(val startKey: NavKey) {
    TERMINALS(TerminalListDest),
    DEVICES(DevicesDest),
    NOTIFICATIONS(NotificationsDest),
    SETTINGS(SettingsDest),
}
