/*
 * Runs one signed-in session, started with PIN 2468, through the Settings tab. A PIN change is
 * first refused for a wrong current PIN and then accepted. Each theme choice is checked against
 * the status-bar appearance flag and the repository's mode. The session ends with a confirmed
 * log-out. Signing in again through StubBrowser must then reach the PIN prompt, so a PIN still
 * guards the account after log-out.
 */
package com.torrorio.vyre.feature.settings

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.view.WindowCompat
import com.torrorio.vyre.AppearanceModule
import com.torrorio.vyre.VyreStrings
import com.torrorio.vyre.launchSignedIn
import com.torrorio.vyre.protocol.ThemeMode
import com.torrorio.vyre.stubs.StubBrowser
import com.torrorio.vyre.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 9: Settings changes the PIN, switches the theme and logs out. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun changesThePinSwitchesTheThemeAndLogsOutAfterConfirming() {
        // 2468 is the account's current PIN, which makes the first attempt's 1111 wrong.
        val app = compose.launchSignedIn("2468")
        val activity = app.get()
        compose.onNodeWithText(VyreStrings.tabSettings()).performClick()

        compose.onNodeWithText("Change account PIN").performClick()
        // The dialog's inputs in order: index 0 takes the current PIN and index 1 the new one.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("1111")
        fields[1].performTextInput("1357")
        compose.onNodeWithText("Change PIN").performClick()
        compose.waitForText("Current PIN is incorrect.")
        // Only the current-PIN field is cleared; the 1357 typed into the new-PIN field stays and
        // is what the second attempt sets.
        fields[0].performTextClearance()
        fields[0].performTextInput("2468")
        compose.onNodeWithText("Change PIN").performClick()
        compose.waitForText("PIN changed.")
        // Closing the dialog after success exposes the theme options behind it.
        compose.onNodeWithText("Cancel").performClick()

        // The status bar follows the app's theme; a new process reads the choice back from storage.
        val bars = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        // The flag is expected false only for Dark; System is expected to show light status bars
        // in this test's configuration, the same as Light.
        for ((label, mode) in listOf("System" to ThemeMode.SYSTEM, "Dark" to ThemeMode.DARK, "Light" to ThemeMode.LIGHT)) {
            compose.onNodeWithText(label).performClick()
            compose.onNodeWithText(label).assertIsSelected()
            // Lets the click's recomposition run before the window flag and the stored mode are
            // read.
            compose.waitForIdle()
            assertEquals(mode != ThemeMode.DARK, bars.isAppearanceLightStatusBars)
            assertEquals(mode, AppearanceModule.provideAppearanceRepository(activity).mode.value)
        }

        compose.onNodeWithText("Log out").performClick()
        compose.waitForText("Are you sure you want to log out?")
        // With the confirmation up, two nodes read Log out; requiring a clickable one inside a
        // dialog picks the confirm button.
        compose.onNode(hasText("Log out") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Remote multi-terminal access")
        // The signed-out screen must not keep the Terminals tab.
        compose.onAllNodesWithText(VyreStrings.tabTerminals()).assertCountEquals(0)

        // Signing in again meets the PIN gate.
        compose.onNodeWithText("Sign in").performClick()
        // Delivers the redirect that StubBrowser builds for the opened authorization to the
        // running activity as a new intent.
        app.newIntent(StubBrowser.deliver(StubBrowser.openAuthorization()))
        compose.waitForText("Enter your PIN")
    }
}
