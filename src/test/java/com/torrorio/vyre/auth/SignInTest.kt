/*
 * Drives the whole sign-in under Robolectric against the Stubs server. Tapping Sign in lets
 * StubBrowser capture the authorization request. The redirect then comes back to MainActivity as a
 * new intent, and the app exchanges the code, stores the tokens and registers the device. Each
 * test starts the activity through launch, so the stub and browser begin fresh. The checks read
 * the stub's state and the app's own stores directly.
 */
package com.torrorio.vyre.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torrorio.vyre.MainActivity
import com.torrorio.vyre.security.EncryptedAuthTokenStore
import com.torrorio.vyre.security.KeystoreDeviceIdentityStore
import com.torrorio.vyre.stubs.StubBrowser
import com.torrorio.vyre.stubs.Stubs
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Sign-in through the stand-in: the browser step, the code exchange, the device's registration. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The stub must be started and reset, and the browser installed, before setup() creates
     * MainActivity, so the activity only ever meets a fresh stub and browser.
     */
    private fun launch(): ActivityController<MainActivity> {
        Stubs.start()
        Stubs.reset()
        StubBrowser.install()
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Polls the semantics tree for up to 15 seconds until at least one node shows the text,
     * because the screen changes only after the exchange finishes.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signInStoresTheTokensEncryptedRegistersTheDeviceAndShowsThePinGate() {
        val app = launch()
        compose.onNodeWithText("Sign in").performClick()
        // openAuthorization yields the redirect URI for the request just made, and deliver turns
        // it into the intent the running activity receives.
        app.newIntent(StubBrowser.deliver(StubBrowser.openAuthorization()))
        waitForText("Set up an account PIN")

        val context: Context = app.get()
        val tokens = checkNotNull(runBlocking { EncryptedAuthTokenStore(context).load() })
        // Joins every raw value in the token preferences file. None of them may contain the access
        // token in clear text, which shows the tokens are stored encrypted.
        val atRest = context.getSharedPreferences("vyre_auth_tokens", Context.MODE_PRIVATE).all.values.joinToString()
        assertFalse(atRest.contains(tokens.accessToken))
        // The device's public key, base64-encoded, must be the stub's one and only registered
        // viewer.
        val publicKey = Base64.getEncoder().encodeToString(KeystoreDeviceIdentityStore(context).getOrCreateKeyPair().publicKey)
        val viewers = Stubs.state().getValue("devices").jsonObject.getValue("viewers").jsonArray
        assertEquals(publicKey, viewers.single().jsonObject.getValue("devicePublicKey").jsonPrimitive.content)
    }

    @Test
    fun aDeniedOrMismatchedRedirectShowsItsMessage() {
        val app = launch()
        compose.onNodeWithText("Sign in").performClick()
        val redirect = StubBrowser.openAuthorization()
        // Replaces the state value, up to the next '&' or '#', so that the redirect no longer
        // matches the pending request.
        val mismatched = redirect.toString().replace(Regex("state=[^&#]*"), "state=forged")
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(mismatched)))
        waitForText("Sign-in failed: Sign-in response did not match the request")

        compose.onNodeWithText("Try again").performClick()
        // Try again needs a fresh authorization so that a request is pending. The denied redirect
        // is then built by hand, and its '+' signs decode to spaces in the message.
        StubBrowser.openAuthorization()
        val denied = "https://app.example/oauth/android/callback?error=access_denied&error_description=You+said+no"
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(denied)))
        waitForText("Sign-in failed: You said no")
    }

    @Test
    fun signInWorksAgainInANewActivityOfTheSameProcess() {
        // Takes the first activity through destroy and builds a second one in the same process
        // without resetting Stubs, so sign-in must not rely on anything tied to the first
        // activity.
        launch().pause().stop().destroy()
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithText("Sign in").performClick()
        app.newIntent(StubBrowser.deliver(StubBrowser.openAuthorization()))
        waitForText("Set up an account PIN")
    }
}
