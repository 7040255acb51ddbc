// Stands in for the device's web browser, which Robolectric lacks: an installed browser package, so
// AppAuth finds one to open the authorization request, and the browser's part of the sign-in: it
// loads the request the app opened from the stand-in and hands the redirect back to the app the
// way Android's link handling does.
package com.torrorio.vyre.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.feature.auth.OAuthRedirectActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object StubBrowser {

    private const val PACKAGE = "com.android.browser"

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Installs the browser; call it before the app makes its AuthorizationService. */
    fun install() {
        val packages = shadowOf(app.packageManager)
        packages.installPackage(
            PackageInfo().apply {
                packageName = PACKAGE
                versionName = "1"
                @Suppress("DEPRECATION")
                signatures = arrayOf(Signature("0badc0de"))
            },
        )
        // AppAuth takes only a handler of every http and https address.
        val activity = ComponentName(PACKAGE, "$PACKAGE.BrowserActivity")
        packages.addActivityIfNotPresent(activity)
        packages.addIntentFilterForActivity(
            activity,
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("http")
                addDataScheme("https")
            },
        )
    }

    /**
     * Opens the authorization request the app started last (AppAuth's activity carries the
     * browser intent as its "authIntent" extra) and returns the redirect the service answered.
     */
    fun openAuthorization(): Uri {
        val request = generateSequence { shadowOf(app).nextStartedActivity }
            .mapNotNull {
                @Suppress("DEPRECATION")
                it.getParcelableExtra<Intent>("authIntent")?.data
            }
            .firstOrNull() ?: error("The app opened no authorization request")
        return Uri.parse(Stubs.follow(request.toString()))
    }

    /**
     * Hands [redirect] to the app as Android does for its https link: OAuthRedirectActivity takes
     * it and starts the launcher activity with it. Returns that intent, for the running
     * MainActivity's onNewIntent.
     */
    fun deliver(redirect: Uri): Intent {
        Robolectric.buildActivity(OAuthRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).create()
        return checkNotNull(shadowOf(app).nextStartedActivity) {
            "OAuthRedirectActivity started nothing"
        }
    }
}
