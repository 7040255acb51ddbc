/*
 * Builds a VyreLoginManager from the auth providers with a pending-authorization store shared with
 * the test, then feeds it callback URIs that cannot sign in. Each must throw RedirectException,
 * and the test checks the outcome or message. The stored pending request must survive every case
 * except the error redirect.
 */
package com.torrorio.vyre.net

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.auth.PendingAuthorization
import com.torrorio.vyre.auth.RedirectOutcome
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What VyreLoginManager makes of a redirect that does not sign in: its message and the pending request. */
@RunWith(RobolectricTestRunner::class)
class LoginRedirectTest {

    @Test
    fun failedRedirectsSayWhyAndOnlyADenialDropsThePendingRequest() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val pendingStore = AuthModule.providePendingAuthorizationStore(context)
        val manager = AuthModule.provideVyreLoginManager(
            context,
            AuthModule.provideAuthorizationService(context),
            SecurityModule.provideAuthTokenStore(context),
            pendingStore,
        )
        // Parses a callback with the given query and returns the thrown exception; a call that
        // does not throw fails the test.
        fun refused(query: String) = assertThrows(VyreLoginManager.RedirectException::class.java) {
            runBlocking { manager.handleRedirectUri(Uri.parse("https://app.example/oauth/android/callback?$query")) }
        }

        // Nothing is pending yet, so even a well-formed code and state give NoPendingRequest.
        refused("code=c&state=s1").let {
            assertEquals(RedirectOutcome.NoPendingRequest, it.outcome)
            assertEquals("No sign-in in progress", it.message)
        }

        val pending = PendingAuthorization(state = "s1", codeVerifier = "v1")
        pendingStore.save(pending)
        // A matching state without a code is rejected as not understood.
        assertEquals("Sign-in response was not understood", refused("state=s1").message)
        // The outcome carries the state from the URI, s0, not the stored s1.
        assertEquals(RedirectOutcome.StateMismatch("s0"), refused("code=c&state=s0").outcome)
        // Neither failure touched the stored request.
        assertEquals(pending, pendingStore.load())

        // The error redirect's message is the error code itself, and it clears the pending
        // request.
        assertEquals("access_denied", refused("error=access_denied").message)
        assertNull(pendingStore.load())
    }
}
