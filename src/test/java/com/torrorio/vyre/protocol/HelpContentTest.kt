/*
 * Checks HelpContent's parse of help JSON into a model and the pure rules beside it. Those rules
 * are which checklist id each ChecklistState fact completes, how browser viewers are counted and
 * when the welcome pane shows. The parse cases cover plain and per-platform texts, platform
 * filtering of items, section and item lookup, and a refused text object.
 */
package com.torrorio.vyre.protocol

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** HelpContent's parsing of help-content.json and the welcome and checklist rules. */
class HelpContentTest {

    @Test
    fun parsesPlainAndPerPlatformTextsPlatformsAndLinks() {
        // Texts here are either plain strings or objects keyed by platform.
        val model = HelpContent.parse(
            """
            {"version": 2,
             "welcome": {"title": "W", "intro": {"web": "Click", "desktop": "Click", "android": "Tap"},
               "checklistTitle": "C", "checklist": [{"id": "pin", "label": "PIN", "hint": "Set it"}],
               "dismiss": "D", "reopenHint": "R"},
             "sections": [{"id": "s", "title": "S", "items": [
               {"id": "a", "title": "A", "body": [{"web": "Web copy", "desktop": "Desktop copy"}],
                "link": {"label": "L", "url": "https://app.example/l"}},
               {"id": "b", "title": "B", "body": [], "platforms": ["web", "desktop"]},
               {"id": "c", "title": "C", "body": [], "platforms": ["android"]}]}],
             "links": [{"label": "Web", "url": "https://app.example/"}]}
            """,
        )
        assertEquals("Tap", model.welcome.intro.forAndroid)
        assertEquals(listOf("pin"), model.welcome.checklist.map { it.id })
        val section = model.section("s")!!
        val a = section.items.first()
        // A plain title becomes a HelpText with the same copy in both fields.
        assertEquals(HelpText("A", "A"), a.title)
        // Without an Android variant the web copy is read.
        assertEquals("Web copy", a.body.single().forAndroid)
        assertEquals("Desktop copy", a.body.single().desktop)
        assertEquals(HelpLink("L", "https://app.example/l"), a.link)
        // b lists only web and desktop and is dropped; c lists android; a lists no platforms and
        // is kept.
        assertEquals(listOf("a", "c"), section.androidItems.map { it.id })
        // findItem returns the section and item as a pair, or null when no item has the id.
        assertEquals("s", model.findItem("c")?.first?.id)
        assertEquals(null, model.findItem("z"))
        assertEquals(listOf(HelpLink("Web", "https://app.example/")), model.links)

        val valid = """{"version": 1, "welcome": {"title": "W", "intro": "I", "checklistTitle": "C", "checklist": [],
            "dismiss": "D", "reopenHint": "R"}, "sections": [], "links": []}"""
        assertEquals(1, HelpContent.parse(valid).version)
        // An intro object with only a web variant is refused, while the body above with web and
        // desktop parsed.
        assertThrows(IllegalArgumentException::class.java) {
            HelpContent.parse(valid.replace("\"I\"", """{"web": "I"}"""))
        }
    }

    @Test
    fun eachChecklistStepIsDoneByItsOwnFact() {
        val none = ChecklistState(signedIn = false, hasHost = false, hasOpenedTab = false, otherViewers = 0, pinSet = false)
        val ids = listOf("signedIn", "host", "firstTab", "otherDevice", "pin")
        val each = listOf(
            none.copy(signedIn = true), none.copy(hasHost = true), none.copy(hasOpenedTab = true),
            none.copy(otherViewers = 1), none.copy(pinSet = true),
        )
        // For each state with one fact set, exactly one id must be done, and it must be that
        // fact's id; single throws if none or several are.
        each.forEachIndexed { i, state -> assertEquals(ids[i], ids.single { state.isDone(it) }) }
        // An unknown id is not done even with every fact set.
        assertFalse(ChecklistState(true, true, true, 3, true).isDone("unknown"))
    }

    @Test
    fun browserViewersAndWhenTheWelcomeShows() {
        // Only id and platform vary; the other fields are fixed.
        fun viewer(id: String, platform: String) = ViewerDto(id, id, platform, "2025-01-01T00:00:00Z", null, "key")
        val viewers = listOf(viewer("me", "web"), viewer("b", "Web"), viewer("c", "web"), viewer("d", "Android"))
        // web and Web both count, Android does not, and the viewer me is left out: 2.
        assertEquals(2, HelpContent.countBrowserViewers(viewers, "me"))
        // With no own id all three browser viewers count.
        assertEquals(3, HelpContent.countBrowserViewers(viewers, null))

        // Dismissed hides the welcome even when unseen.
        assertFalse(HelpContent.shouldShowWelcome(dismissed = true, seen = false, tabCount = 0))
        // Not yet seen shows it even with tabs open.
        assertTrue(HelpContent.shouldShowWelcome(dismissed = false, seen = false, tabCount = 2))
        assertTrue(HelpContent.shouldShowWelcome(dismissed = false, seen = true, tabCount = 0))
        // Once seen, it shows only while there are no tabs.
        assertFalse(HelpContent.shouldShowWelcome(dismissed = false, seen = true, tabCount = 2))
    }
}
