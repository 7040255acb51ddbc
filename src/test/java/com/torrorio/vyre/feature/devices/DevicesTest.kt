/*
 * Exercises the Devices tab against Stubs, reading the expected names from the stub's own device
 * lists. Revoke asks in a dialog first. A failure queued with Stubs.failNext makes one DELETE
 * fail, which must leave the list unchanged and show the service's message. The next confirmed
 * revoke removes the host, both at the stub and on screen.
 */
package com.torrorio.vyre.feature.devices

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torrorio.vyre.VyreStrings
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

/** Job 7: the Devices tab lists host devices and viewers; Revoke asks first; a failed revoke shows in the snackbar. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun listsHostsAndViewersAndRevokesAfterConfirming() {
        compose.launchSignedIn()
        // single() fails unless the stub starts with exactly one host device and one viewer.
        val host = names("hostDevices").single()
        val viewer = names("viewers").single()
        compose.onNodeWithText(VyreStrings.tabDevices()).performClick()
        compose.waitForText(host)
        compose.onNodeWithText(viewer).assertExists()

        // Cancel leaves the device; a refused revoke keeps it and shows the service's message.
        revokeButton(host).performClick()
        // Cancel and Revoke are matched inside the dialog, since each list row also has a Revoke
        // button.
        compose.onNode(hasText("Cancel") and hasAnyAncestor(isDialog())).performClick()
        // Only the next DELETE on this path fails, so the later revoke goes through.
        Stubs.failNext("DELETE", "api/devices/host", error = "Revoking is refused.")
        revokeButton(host).performClick()
        compose.onNode(hasText("Revoke") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Revoking is refused.")
        assertEquals(listOf(host), names("hostDevices"))

        revokeButton(host).performClick()
        compose.onNode(hasText("Revoke") and hasAnyAncestor(isDialog())).performClick()
        // The reloaded list: the viewer without the host.
        compose.waitUntil(15_000) { shown(viewer) && !shown(host) }
        assertEquals(emptyList<String>(), names("hostDevices"))
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Picks the Revoke button that sits beside a given name, so each row's button can be told
     * apart.
     */
    private fun revokeButton(name: String) = compose.onNode(hasText("Revoke") and hasAnySibling(hasText(name)))

    /**
     * Reads the name of each entry in one of the stub's device arrays.
     */
    private fun names(list: String) = Stubs.state().getValue("devices").jsonObject.getValue(list).jsonArray
        .map { it.jsonObject.getValue("name").jsonPrimitive.content }
}
