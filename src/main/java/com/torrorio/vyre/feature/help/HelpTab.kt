package com.torrorio.vyre.feature.help

import com.torrorio.vyre.protocol.HelpContent

/**
 * Sub-tabs inside Help. [sectionId] is the help section the tab maps to
 * (null = no section).
 */
enum class HelpTab(val label: String, val sectionId: String?) {
    START("Getting started", null),
    BASICS("Basics", "basics"),
    TIPS("Tips", "tips"),
    TROUBLESHOOTING("Troubleshooting", "troubleshooting"),
    ABOUT("About", null);

    companion object {
        /**
         * Case-insensitive; a null or unknown name falls back to START.
         */
        fun of(name: String?): HelpTab =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: START

        /** The sub-tab a help item id resolves to; START if none matches. */
        fun forItem(itemId: String): HelpTab {
            val id = HelpContent.current.findItem(itemId)?.first?.id
            // An unknown item gives a null id, which matches START before ABOUT, so START must
            // stay declared first.
            return entries.firstOrNull { it.sectionId == id } ?: START
        }
    }
}
