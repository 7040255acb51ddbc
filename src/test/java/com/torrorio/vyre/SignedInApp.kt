package com.torrorio.vyre

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torrorio.vyre.stubs.StubBrowser
import com.torrorio.vyre.stubs.Stubs
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Waits until [text] is on screen. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Launches MainActivity against a fresh stand-in, as Android starts it, and waits for the sign-in screen. */
fun ComposeTestRule.launchApp(): ActivityController<MainActivity> {
    Stubs.start()
    Stubs.reset()
    StubBrowser.install()
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { waitForText("Sign in") }
}

/** Types [pin] into the PIN form and presses [button]. */
fun ComposeTestRule.enterPin(pin: String, button: String) {
    onNode(hasSetTextAction()).performTextInput(pin)
    onNodeWithText(button).performClick()
}

/** Signs in through the browser step, sets the account PIN [pin] and waits for the app's tabs. */
fun ComposeTestRule.launchSignedIn(pin: String = "2468"): ActivityController<MainActivity> {
    val app = launchApp()
    onNodeWithText("Sign in").performClick()
    app.newIntent(StubBrowser.deliver(StubBrowser.openAuthorization()))
    waitForText("Set up an account PIN")
    enterPin(pin, "Set PIN")
    waitForText(VyreStrings.tabDevices())
    return app
}

/** Waits until the app's hub connection is up at the stand-in, so the hub's events reach the app. */
fun ComposeTestRule.waitForHub() =
    waitUntil(15_000) { Stubs.state().getValue("hubClients").jsonPrimitive.int > 0 }
