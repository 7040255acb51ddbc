package com.torrorio.vyre.feature.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

/**
 * Shim that receives the OAuth redirect and forwards its URI to the app's
 * launcher activity (brought to the top without a new instance), then
 * finishes.
 */
class OAuthRedirectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val redirectUri = intent?.data
        val launcher = packageManager.getLaunchIntentForPackage(packageName)
        if (redirectUri != null && launcher != null) {
            launcher.data = redirectUri
            // CLEAR_TOP with SINGLE_TOP hands the URI to an existing launcher instance through
            // onNewIntent and removes activities above it.
            launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(launcher)
        } else {
            Log.w(TAG, "Redirect without a URI or a launcher activity; dropping")
        }
        // Finishes in both branches, so this shim never stays on the back stack.
        finish()
    }

    private companion object {
        const val TAG = "OAuthRedirect"
    }
}
