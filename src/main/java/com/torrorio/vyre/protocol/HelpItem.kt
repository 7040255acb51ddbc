package com.torrorio.vyre.protocol

data class HelpItem(
    val id: String,
    val title: HelpText,
    val body: List<HelpText>,
    /** null = platform-neutral (show everywhere); e.g. ["android"] = only where that's recognised. */
    val platforms: List<String>? = null,
    val link: HelpLink? = null,
) {
    /** Whether this item shows on Android; null platforms means show everywhere. */
    val showsOnAndroid: Boolean get() = platforms?.contains("android") ?: true
}
