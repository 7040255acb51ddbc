/*
 * Follows one release through Settings on a 411x891 dp screen. Stubs publishes a newer version,
 * Check now finds it, and a banner appears on every main tab. The download first asks for install
 * permission, and a corrupt package then fails its checksum. A good package downloads with visible
 * progress into the cache and goes to the installer by content URI. Publishing the current version
 * again brings back the up-to-date state.
 */
package com.torrorio.vyre.feature.settings

import android.app.Application
import android.content.Intent
import android.provider.Settings
import java.io.File
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.VyreStrings
import com.torrorio.vyre.launchSignedIn
import com.torrorio.vyre.stubs.Stubs
import com.torrorio.vyre.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 12: the update feed, the banner, the download with its checks and the hand-over to the installer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppUpdateTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun aNewerReleaseIsOfferedDownloadedCheckedAndHandedToTheInstaller() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        compose.launchSignedIn()
        compose.onNodeWithText(VyreStrings.tabSettings()).performClick()
        compose.waitForText("Version 1.0.0 — up to date")

        Stubs.publishRelease("1.1.0")
        compose.onNodeWithText("Check now").performClick()
        // The package checked below is a 28-byte line repeated 8192 times, 229,376 bytes in all,
        // which matches the 0.2 MB shown.
        compose.waitForText("Vyre 1.1.0 is available (0.2 MB)")
        val banner = "Vyre 1.1.0 is available — tap to update"
        // The banner must show on each of the other main tabs, not only in Settings.
        for (tab in listOf(VyreStrings.tabTerminals(), VyreStrings.tabDevices(), VyreStrings.tabNotifications())) {
            compose.onNodeWithText(tab).performClick()
            compose.onNodeWithText(banner).assertExists()
        }
        compose.onNodeWithText(banner).performClick()

        // Without the install permission the section asks for it and opens its settings page.
        compose.onNodeWithText("Download & install").performClick()
        compose.waitForText("Android needs your permission for Vyre to install its own updates.")
        compose.onNodeWithText("Allow installs from Vyre").performClick()
        // Robolectric records started activities, and this one is the unknown-sources settings
        // page for the app's own package.
        val permissionPage = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permissionPage.action)
        assertEquals("package:${app.packageName}", permissionPage.dataString)

        // Grants the permission through the shadow so the next try goes on to download.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // corrupt = true publishes bytes that do not match the release's checksum.
        Stubs.publishRelease("1.1.0", corrupt = true)
        compose.onNodeWithText("Try again").performClick()
        compose.waitForText("The download's checksum doesn't match the release.")

        Stubs.publishRelease("1.1.0")
        compose.onNodeWithText("Retry").performClick()
        // A progress bar strictly between 0 and 1 shows that progress is reported during the
        // download, not only at its end.
        val partly = SemanticsMatcher("a partly filled progress bar") { node ->
            SemanticsProperties.ProgressBarRangeInfo in node.config &&
                node.config[SemanticsProperties.ProgressBarRangeInfo].current.let { it > 0f && it < 1f }
        }
        compose.waitUntil(15_000) { compose.onAllNodes(partly).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForText("Vyre 1.1.0 is downloaded — finish in the installer Android opened.")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a content URI under the authority packageName.update rather than a
        // file path.
        assertEquals("content://${app.packageName}.update/updates/vyre-1.1.0.apk", install.dataString)
        // The package is written to cacheDir/updates, the same path the content URI names.
        val apk = File(app.cacheDir, "updates/vyre-1.1.0.apk").readText()
        assertEquals("Vyre 1.1.0 stand-in package\n".repeat(8192), apk)

        // Republishing 1.0.0 makes the next check report the app as up to date again.
        Stubs.publishRelease("1.0.0")
        compose.onNodeWithText("Check now").performClick()
        compose.waitForText("Version 1.0.0 — up to date")
    }
}
