package com.torrorio.vyre.feature.terminal

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.torrorio.vyre.launchSignedIn
import com.torrorio.vyre.stubs.Stubs
import com.torrorio.vyre.waitForText
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 5: the new-tab dialog's hosts and shells, and a tab created with params sealed to the host. */
@RunWith(RobolectricTestRunner::class)
class CreateTabTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun listsHostsAndShellsAndCreatesATabSealedToTheHost() {
        compose.launchSignedIn()
        compose.onNodeWithText("+").performClick()
        compose.waitForText("Workstation · online")
        compose.onNodeWithText("Bash").assertExists()
        compose.onNodeWithText("Cancel").performClick()

        // A host that advertises no shells gets the fallback list, and "Other" takes a custom one.
        Stubs.setHostShells(null)
        compose.onNodeWithText("+").performClick()
        compose.waitForText("Windows PowerShell")
        compose.onNodeWithText("Windows PowerShell").performClick()
        compose.onNodeWithText("Command Prompt").assertExists()
        compose.onNodeWithText("Other").performClick()
        compose.onNode(hasSetTextAction() and hasText("Custom shell", substring = true)).performTextInput("fish")
        compose.onNodeWithText("Create tab").performScrollTo().performClick()

        // The host could open the params with its own key: it runs the tab, and the list shows it.
        compose.waitForText("fish 1")
        val session = Stubs.state().getValue("sessions").jsonArray.single().jsonObject
        assertEquals("Active", session.getValue("status").jsonPrimitive.content)
    }
}
