/*
 * Runs one tab end to end on a 360 by 800 dp screen. A session added through Stubs is opened and
 * its banner's colour and weight are read from the output's spans. Typed text and Ctrl+C must echo
 * back, and the Enter-to-send switch must reach stored preferences. Then the host takes the hold
 * and the app peeks, rides out dropped relay sockets and takes over, and its PTY size is confirmed
 * through a log line. Last, a second session opens from the tab strip. All steps share one app and
 * one Stubs state, so their order matters.
 */
package com.torrorio.vyre.feature.terminal

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.font.FontWeight
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.ComposeModule
import com.torrorio.vyre.launchSignedIn
import com.torrorio.vyre.stubs.Stubs
import com.torrorio.vyre.waitForHub
import com.torrorio.vyre.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Job 6: a tab's output with its colours, input and keys, resize, hold, reconnect and the tab strip. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class TerminalScreenTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun showsTheHostsOutputSendsInputAndFollowsTheHold() {
        compose.launchSignedIn()
        compose.waitForHub()
        // The id is kept for holdAtHost later.
        val id = Stubs.addSession("work")
        compose.waitForText("work")
        compose.onNodeWithText("work").performClick()

        waitForOutput("Vyre host")
        val shown = output()
        // Takes the span covering exactly the banner text; first throws if there is none.
        val banner = shown.spanStyles.first { shown.text.substring(it.start, it.end) == "Vyre host" }.item
        assertEquals(Color(0xFF11A8CD), banner.color)
        assertEquals(FontWeight.Bold, banner.fontWeight)

        // Once the free hold is taken, typed text and special keys reach the host and come back.
        compose.waitForText("Send")
        // onNode needs exactly one match, so the screen must have a single editable field here.
        compose.onNode(hasSetTextAction()).performTextInput("hello")
        compose.onNodeWithText("Send").performClick()
        waitForOutput("$ hello\nhello\n")
        // Scrolls the key into view before clicking, for the narrow configured width.
        compose.onNodeWithText("Ctrl+C").performScrollTo().performClick()
        waitForOutput("^C")
        compose.onNodeWithText("Enter to send").performClick()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The toggle is checked through a preferences instance built from the application context,
        // not through the screen.
        assertTrue(ComposeModule.provideComposePreferences(context).enterToSend.value)

        // The host's keyboard takes the hold; peek, then a dropped socket that comes back.
        Stubs.holdAtHost(id)
        compose.waitForText("Active on Workstation")
        compose.onNodeWithText("Peek read-only").performClick()
        compose.waitForText("Viewing · active on workstation")
        Stubs.dropRelaySockets()
        // The state must pass through RECONNECTING and be back at OPEN before Take over is
        // pressed.
        compose.waitForText("RECONNECTING", substring = true)
        compose.waitForText("OPEN", substring = true)
        compose.onNodeWithText("Take over").performClick()
        compose.waitForText("Send")
        // As holder, the app sent the output box's size; the host applied it to its PTY and sent it back.
        compose.waitUntil(15_000) {
            ShadowLog.getLogsForTag("VyreTerminal").any {
                it.msg.endsWith("(the Host's applied PTY size)") && !it.msg.contains(" 80x24 ")
            }
        }
        // Input after the takeover must echo too, so keystrokes pass over the rejoined connection.
        compose.onNode(hasSetTextAction()).performTextInput("again")
        compose.onNodeWithText("Send").performClick()
        waitForOutput("$ again\nagain\n")

        Stubs.addSession("logs")
        // The logs session arrives asynchronously, so the strip's button is awaited before
        // clicking.
        waitForDescription("Open another terminal")
        compose.onNodeWithContentDescription("Open another terminal").performClick()
        // The picker row joins title and host with two spaces around the dot.
        compose.onNodeWithText("logs  ·  Workstation").performClick()
        waitForDescription("Close logs")
        // The first tab must still be in the strip after the second opens.
        compose.onNodeWithContentDescription("work", substring = true).assertExists()
    }

    /**
     * Returns the first AnnotatedString of the node containing the banner, so spans can be read;
     * throws if no single such node exists yet.
     */
    private fun output() = compose.onNode(hasText("Vyre host", substring = true))
        .fetchSemanticsNode().config[SemanticsProperties.Text].first()

    private fun waitForDescription(description: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForOutput(text: String) = compose.waitUntil(15_000) {
        // runCatching turns a missing or duplicate node into false, so the wait keeps polling
        // instead of failing.
        runCatching { output().text.contains(text) }.getOrDefault(false)
    }
}
