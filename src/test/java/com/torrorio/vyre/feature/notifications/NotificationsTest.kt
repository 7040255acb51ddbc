/*
 * Two tests. The first opens the Notifications tab on notifications added at Stubs and checks each
 * read state twice: on screen, where a read item is disabled, and in the stub's records. The
 * second builds a SignalRVyreHubClient directly, makes its first negotiate fail, and checks that a
 * second acquire still connects. The two acquires end with two releases.
 */
package com.torrorio.vyre.feature.notifications

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.VyreStrings
import com.torrorio.vyre.launchSignedIn
import com.torrorio.vyre.net.SecurityModule
import com.torrorio.vyre.net.SignalRVyreHubClient
import com.torrorio.vyre.stubs.Stubs
import com.torrorio.vyre.waitForHub
import com.torrorio.vyre.waitForText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Job 8: the Notifications tab lists, marks one and all read, and shows new ones from the hub live. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun listsMarksReadAndReceivesNewOnesLive() {
        compose.launchSignedIn()
        // Added before the tab opens, so they arrive through the first load, not the hub.
        Stubs.addNotification("Host restarted")
        Stubs.addNotification("Build finished", "All green")
        compose.onNodeWithText(VyreStrings.tabNotifications()).performClick()
        compose.waitForText("Build finished")
        compose.onNodeWithText("All green").assertExists()

        // An unread notification is tappable; once read it is not.
        compose.onNodeWithText("Build finished").performClick()
        compose.waitUntil(15_000) { !enabled("Build finished") }
        // Only the tapped notification is read at the stub.
        assertEquals(mapOf("Host restarted" to false, "Build finished" to true), readInStandIn())

        // This notification is added only after the hub connects, so it can only appear by
        // arriving live.
        compose.waitForHub()
        Stubs.addNotification("Disk almost full")
        compose.waitForText("Disk almost full")

        compose.onNodeWithText("Mark all read").performClick()
        compose.waitUntil(15_000) { !enabled("Disk almost full") }
        compose.onNodeWithText("Host restarted").assertIsNotEnabled()
        // Every record is read, so the set of read flags collapses to true alone.
        assertEquals(setOf(true), readInStandIn().values.toSet())
    }

    @Test
    fun aHubConnectionThatFailedToStartIsMadeAfreshByTheNextHolder() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Stubs.start()
        Stubs.reset()
        val tokens = SecurityModule.provideAuthTokenStore(context)
        // Tokens are saved before the client exists so that it has a session to connect with.
        runBlocking { tokens.save(Stubs.issueTokens()) }
        // Only the first negotiate request fails; later ones succeed.
        Stubs.failNext("POST", "hubs/vyre/negotiate")
        val hub = SignalRVyreHubClient(tokens)
        hub.acquire()
        // A log line under the client's tag is the sign that the failed start has been handled.
        compose.waitUntil(15_000) { ShadowLog.getLogsForTag("VyreHubClient").isNotEmpty() }
        // The second holder must get a new connection; waitForHub confirms it connects.
        hub.acquire()
        compose.waitForHub()
        hub.release()
        hub.release()
    }

    /**
     * An item counts as enabled when its semantics lack the Disabled property.
     */
    private fun enabled(title: String) =
        SemanticsProperties.Disabled !in compose.onNodeWithText(title).fetchSemanticsNode().config

    private fun readInStandIn() = Stubs.state().getValue("notifications").jsonArray.associate {
        // A missing readAt or a JSON null readAt both mean unread.
        it.jsonObject.getValue("title").jsonPrimitive.content to (it.jsonObject["readAt"] !in listOf(null, JsonNull))
    }
}
