package com.torrorio.vyre

/** The bottom navigation's tab labels, also read as the tab icons' content descriptions. */
object VyreStrings {
    fun tabTerminals(): String = "Terminals"
    fun tabDevices(): String = "Devices"
    fun tabNotifications(): String = "Notifications"
    fun tabSettings(): String = "Settings"
}
