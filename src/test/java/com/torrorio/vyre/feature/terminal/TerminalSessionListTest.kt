/*
 * Checks the Terminals tab from first launch. It starts with the welcome pane, then a session
 * added through Stubs appears with its host status, and the host goes offline. A rename is refused
 * once by a forced PATCH failure and then accepted. Finally Exit terminal marks the session
 * Closed. The hub must be connected before the first Stubs change, since hub events drive the
 * reloads.
 */
package com.torrorio.vyre.feature.terminal

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.torrorio.vyre.launchSignedIn
import com.torrorio.vyre.stubs.Stubs
import com.torrorio.vyre.waitForHub
import com.torrorio.vyre.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: the Terminals tab's welcome pane, the live session list with offline hosts, rename and close. */
@RunWith(RobolectricTestRunner::class)
class TerminalSessionListTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun listsSessionsLiveMarksOfflineHostsRenamesAndCloses() {
        compose.launchSignedIn()
        compose.waitForText("Welcome to Vyre")
        compose.waitForHub()

        // The hub's SessionsChanged and DeviceOffline reload the list.
        Stubs.addSession("build")
        compose.waitForText("Workstation · Active")
        compose.onNodeWithText("build").assertExists()
        Stubs.setHostOnline(false)
        compose.waitForText("Workstation · Offline")
        compose.onNodeWithText("Device offline").assertExists()

        // The forced failure covers the next PATCH to that path, so the second rename goes
        // through.
        Stubs.failNext("PATCH", "api/terminal-sessions", error = "Renaming is refused.")
        rename("deploy")
        compose.waitForText("Renaming is refused.")
        // A refused rename leaves the old title shown.
        compose.onNodeWithText("build").assertExists()
        rename("deploy")
        compose.waitForText("deploy")

        // The row's overflow button is the ellipsis character.
        compose.onNodeWithText("\u22EF").performClick()
        compose.onNodeWithText("Exit terminal").performClick()
        compose.waitForText("Workstation · Closed")
    }

    private fun rename(title: String) {
        compose.onNodeWithText("\u22EF").performClick()
        compose.onNodeWithText("Rename\u2026").performClick()
        // Replaces the dialog's whole text; the dialog ancestor keeps any other input from
        // matching.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(title)
        // The menu item reads Rename with an ellipsis, and the dialog's button is plain Rename,
        // found inside the dialog.
        compose.onNode(hasText("Rename") and hasAnyAncestor(isDialog())).performClick()
    }
}
