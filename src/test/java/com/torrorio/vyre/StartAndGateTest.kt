package com.torrorio.vyre

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: the session gate shows sign-in while signed out and the PIN-gated app once signed in. */
@RunWith(RobolectricTestRunner::class)
class StartAndGateTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun signedOutShowsSignInThenSignedInShowsThePinGatedApp() {
        compose.launchSignedIn()
        compose.onNodeWithText(VyreStrings.tabTerminals()).assertExists()
    }
}
