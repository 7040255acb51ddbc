/*
 * Checks the bundled help content against what the app looks up. Every HelpTab with a section id
 * must find a non-empty list of Android items with unique ids. The welcome checklist must hold
 * exactly five step ids, each of which ChecklistState treats as done when every flag is set.
 */
package com.torrorio.vyre.feature.help

import com.torrorio.vyre.protocol.ChecklistState
import com.torrorio.vyre.protocol.HelpContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bundled help-content.json against what HelpTab, HelpScreen and ChecklistState ask of it. */
class HelpTabTest {

    @Test
    fun bundledContentHoldsEverySectionItemAndStepTheAppOpens() {
        val content = HelpContent.current
        for (tab in HelpTab.entries.filter { it.sectionId != null }) {
            val items = content.section(tab.sectionId!!)?.androidItems
            assertTrue("$tab has items", !items.isNullOrEmpty())
            assertEquals("$tab item ids are unique", items!!.size, items.map { it.id }.toSet().size)
        }
        val steps = content.welcome.checklist.map { it.id }
        val allDone = ChecklistState(signedIn = true, hasHost = true, hasOpenedTab = true, otherViewers = 1, pinSet = true)
        // With every flag set, any step id that ChecklistState does not know would fail isDone.
        assertTrue("every step is one ChecklistState knows: $steps", steps.all(allDone::isDone))
        assertEquals(setOf("signedIn", "host", "firstTab", "otherDevice", "pin"), steps.toSet())
    }

    @Test
    fun tabsResolveFromNamesAndItems() {
        assertEquals(HelpTab.TIPS, HelpTab.of("tips"))
        // A null name and an unknown item id both fall back to START.
        assertEquals(HelpTab.START, HelpTab.of(null))
        assertEquals(HelpTab.TROUBLESHOOTING, HelpTab.forItem("host-offline"))
        assertEquals(HelpTab.START, HelpTab.forItem("nowhere"))
    }
}
