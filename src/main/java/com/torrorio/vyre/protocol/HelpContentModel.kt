/*
 * Holds parsed Help content and finds sections, or items across sections, by id.
 */
package com.torrorio.vyre.protocol

data class HelpContentModel(
    val version: Int,
    val welcome: WelcomeContent,
    val sections: List<HelpSection>,
    val links: List<HelpLink>,
) {
    fun section(id: String): HelpSection? = sections.firstOrNull { it.id == id }

    /** The (section, item) pair carrying [itemId]. */
    fun findItem(itemId: String): Pair<HelpSection, HelpItem>? {
        // Scans sections in order, so a duplicate item id resolves to the first match.
        for (section in sections) {
            val item = section.items.firstOrNull { it.id == itemId }
            if (item != null) return section to item
        }
        return null
    }
}
