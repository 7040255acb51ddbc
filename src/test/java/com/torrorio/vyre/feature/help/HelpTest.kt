/*
 * Walks through Help in one signed-in session on a 360x800 dp screen. The welcome checklist counts
 * the steps already met, Help opens on the tab its caller asks for, and a session added at Stubs
 * ticks the terminal step live. An About link leaves the app as a view intent, and a terminal held
 * by another device offers a link into Help. The steps run in order and share state.
 */
package com.torrorio.vyre.feature.help

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.VyreStrings
import com.torrorio.vyre.launchSignedIn
import com.torrorio.vyre.stubs.Stubs
import com.torrorio.vyre.waitForHub
import com.torrorio.vyre.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 11: the welcome pane's checklist, Help opened on the tab asked for (from the welcome pane,
 * Settings and a terminal), the checklist ticking a step live, and links opening in a browser.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HelpTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun opensOnTheTabAskedForTicksTheChecklistAndOpensLinks() {
        compose.launchSignedIn()
        // No terminals yet: the welcome pane, with sign-in, PIN and the stand-in's host done.
        compose.waitForText("3 of 5 done")
        step("Add a host computer", "Done")
        step("Open a terminal", "To do")

        compose.onNodeWithText("Open Help").performScrollTo().performClick()
        // The welcome pane's link opens Help on Basics, while Settings opens it on Getting
        // started.
        tab("Basics").assertIsSelected()
        compose.onNodeWithText("Who is typing").assertExists()

        compose.onNodeWithText(VyreStrings.tabSettings()).performClick()
        compose.onNodeWithText("Help").performClick()
        tab("Getting started").assertIsSelected()
        compose.waitForText("3 of 5 done")
        // Waits for the hub connection so the session added next reaches the app live.
        compose.waitForHub()
        val session = Stubs.addSession("build")
        compose.waitForText("4 of 5 done")
        step("Open a terminal", "Done")

        val app = ApplicationProvider.getApplicationContext<Application>()
        // Clears earlier launches so nextStartedActivity returns the link's intent.
        shadowOf(app).clearNextStartedActivities()
        tab("About").performScrollTo().performClick()
        compose.onNodeWithText("Vyre on the web").performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://app.example/"), opened.data)

        // A terminal another device holds offers to explain the hold in Help.
        compose.onNodeWithText(VyreStrings.tabTerminals()).performClick()
        // The session list, below the welcome pane.
        compose.waitUntil(15_000) { compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("build"))
        compose.onNodeWithText("build").performClick()
        compose.waitForText("Send")
        // Holding the open session at the host makes the terminal offer the Help link.
        Stubs.holdAtHost(session)
        compose.waitForText("Help: open elsewhere?")
        compose.onNodeWithText("Help: open elsewhere?").performClick()
        tab("Basics").assertIsSelected()
        compose.onNodeWithText("Who is typing").assertExists()
    }

    /**
     * Matches only selectable nodes, so a tab is found rather than other text with the same label.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable())

    /**
     * Checks a step's state description, "Done" or "To do", which is how the checklist exposes
     * each tick.
     */
    private fun step(label: String, state: String) = compose.onNodeWithText(label)
        .assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, state))
}
