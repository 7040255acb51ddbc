/*
 * Runs the app's single activity, which chooses its screen from the session state and styles
 * itself from the stored appearance mode. Any redirect URI that arrives in the launch intent or in
 * a later intent is checked and handed to the login view model. The Compose content collects the
 * theme mode and the session state, and each change recomposes it into a spinner, the sign-in
 * screen or the PIN gate around main navigation.
 */
package com.torrorio.vyre

import android.content.Intent
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import com.torrorio.vyre.auth.OAuthRedirect
import com.torrorio.vyre.feature.auth.LoginScreen
import com.torrorio.vyre.feature.auth.LoginViewModel
import com.torrorio.vyre.feature.settings.PinGateScreen
import com.torrorio.vyre.protocol.AppearanceRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hosts the session gate: a sign-in screen while signed out, then the
 * PIN-gated app once signed in.
 */
@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {

    private val sessionViewModel: SessionViewModel by viewModels()
    /**
     * Activity-scoped, so a redirect can reach it from onCreate or onNewIntent even before the
     * login screen is composed.
     */
    private val loginViewModel: LoginViewModel by viewModels()

    /** Supplies the theme mode. */
    @Inject
    lateinit var appearance: AppearanceRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An OAuth redirect may start the activity; route it before any UI.
        routeOAuthRedirect(intent)

        setContent {
            // Calling collectAsState() with no initial value means mode is a StateFlow, so the
            // first composition already has a value.
            val mode by appearance.mode.collectAsState()
            val vyreDark = isVyreDark(mode)
            // Match the system bar style to the app's theme rather than the
            // system night mode.
            LaunchedEffect(vyreDark) {
                // The dark style takes one scrim colour; the light style takes a light and a dark
                // scrim, so both are passed transparent.
                val barStyle = if (vyreDark) {
                    SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
                } else {
                    SystemBarStyle.light(
                        android.graphics.Color.TRANSPARENT,
                        android.graphics.Color.TRANSPARENT,
                    )
                }
                // The effect is keyed on vyreDark, so the bars are restyled only when the dark
                // flag flips, not on every recomposition.
                enableEdgeToEdge(statusBarStyle = barStyle, navigationBarStyle = barStyle)
            }
            VyreTheme(mode) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // Each new session state recomposes this branch, so signing in swaps the
                    // sign-in screen for the PIN gate without navigation.
                    when (sessionViewModel.uiState.collectAsState().value) {
                        is SessionUiState.Checking -> Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            CircularProgressIndicator()
                        }
                        is SessionUiState.SignedOut ->
                            LoginScreen(onSignedIn = sessionViewModel::onSignedIn)
                        is SessionUiState.SignedIn -> PinGateScreen(this@MainActivity) {
                            MainNavigation()
                        }
                    }
                }
            }
        }
    }

    // A redirect arriving while the activity is alive lands here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent() calls see this redirect rather than the
        // one that first launched the activity.
        setIntent(intent)
        routeOAuthRedirect(intent)
    }

    /** Hands an OAuth redirect to the login flow; ignores anything else. */
    private fun routeOAuthRedirect(intent: Intent?) {
        // A null intent or one without a data URI ends here, as does a URI that fails the redirect
        // check below.
        val data = intent?.data ?: return
        if (OAuthRedirect.isRedirect(data.toString())) {
            loginViewModel.onRedirectUri(data)
        }
    }
}
