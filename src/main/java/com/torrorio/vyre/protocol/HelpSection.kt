package com.torrorio.vyre.protocol

/**
 * androidItems is recomputed from items on every read, keeping their order.
 */
data class HelpSection(
    val id: String,
    val title: String,
    val items: List<HelpItem>,
) {
    /** Items to render on Android: those that don't show there get filtered out. */
    val androidItems: List<HelpItem> get() = items.filter { it.showsOnAndroid }
}
