/*
 * Drives the signed-in app through Settings to the saved-commands screen and checks each screen
 * change against the Stubs state. A command seeded before the screen opens must be listed. One is
 * then created through the + form, edited and deleted, with the savedCommands JSON read back after
 * each step. Last, a command added on the Stubs side after the hub connects must appear with no
 * user action. All steps share one app and one Stubs state, so each assertion depends on the ones
 * before it.
 */
package com.torrorio.vyre.feature.settings

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.torrorio.vyre.VyreStrings
import com.torrorio.vyre.launchSignedIn
import com.torrorio.vyre.stubs.Stubs
import com.torrorio.vyre.waitForHub
import com.torrorio.vyre.waitForText
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 10: Saved commands, reached from Settings, lists, creates, edits, deletes and takes changes from the hub. */
@RunWith(RobolectricTestRunner::class)
class SavedCommandsTest {

    /**
     * createEmptyComposeRule sets no content itself, so everything on screen comes from
     * launchSignedIn.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun listsCreatesEditsDeletesAndTakesChangesFromTheHub() {
        compose.launchSignedIn()
        Stubs.addSavedCommand("Disk usage", "df -h")
        compose.onNodeWithText(VyreStrings.tabSettings()).performClick()
        compose.onNodeWithText("Saved commands").performClick()
        compose.waitForText("df -h")

        compose.onNodeWithText("+").performClick()
        field("Label").performTextInput("List files")
        field("Command").performTextInput("ls")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("List files")
        // Both the seeded and the new command must be stored, compared as a label-to-command map.
        assertEquals(mapOf("Disk usage" to "df -h", "List files" to "ls"), commandsInStandIn())

        compose.onNodeWithText("List files").performClick()
        compose.waitForText("Edit command")
        field("Command").performTextReplacement("ls -la")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("ls -la")
        assertEquals("ls -la", commandsInStandIn()["List files"])

        // Each row has its own Delete, and onNode needs exactly one match, so the button is
        // narrowed to the one whose sibling shows Disk usage.
        compose.onNode(hasText("Delete") and hasAnySibling(hasText("Disk usage"))).performClick()
        // Waits up to 15 seconds for every node showing the label to be gone, since the row leaves
        // only after the delete completes.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Disk usage").fetchSemanticsNodes().isEmpty() }
        assertEquals(setOf("List files"), commandsInStandIn().keys)

        compose.waitForHub()
        // Uptime is added after the screen is already open, so it can reach the list only as a
        // change delivered through the hub.
        Stubs.addSavedCommand("Uptime", "uptime")
        compose.waitForText("Uptime")
    }

    /**
     * hasText also matches a text field's label, so Label and Command find the two inputs;
     * hasSetTextAction keeps plain text with the same words from matching.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * Reads the savedCommands array into a label-to-commandText map; getValue throws if the key or
     * either field is absent, and a repeated label keeps the last entry.
     */
    private fun commandsInStandIn() = Stubs.state().getValue("savedCommands").jsonArray.associate {
        it.jsonObject.getValue("label").jsonPrimitive.content to it.jsonObject.getValue("commandText").jsonPrimitive.content
    }
}
