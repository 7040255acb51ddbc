package com.torrorio.vyre.feature.settings

import android.content.Context
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.MainActivity
import com.torrorio.vyre.VyreStrings
import com.torrorio.vyre.enterPin
import com.torrorio.vyre.net.NetworkModule
import com.torrorio.vyre.net.SecurityModule
import com.torrorio.vyre.protocol.PinRepository
import com.torrorio.vyre.stubs.Stubs
import com.torrorio.vyre.waitForText
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/** Job 3: the account PIN gate in front of the app. */
@RunWith(RobolectricTestRunner::class)
class PinGateTest {

    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The PIN's verification lives in the process's memory, so a relaunch is a new process: a
     * stored session and a PIN set on an earlier run (setting it on first sign-in is launchSignedIn's
     * path, taken by the Settings test).
     */
    @Test
    fun aRelaunchAsksForThePinWrongOnesLockOutAndTheRightOneUnlocks() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Stubs.start()
        Stubs.reset()
        Stubs.setPin("2468")
        runBlocking { SecurityModule.provideAuthTokenStore(context).save(Stubs.issueTokens()) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitForText("Enter your PIN")
        compose.onNodeWithText("Use biometric instead").assertIsDisplayed()

        // Without a usable biometric the option goes once the form recomposes.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(false)
        repeat(4) {
            compose.enterPin("1111", "Unlock")
            compose.waitForText("Incorrect PIN.")
        }
        compose.onNodeWithText("Use biometric instead").assertDoesNotExist()
        compose.enterPin("1111", "Unlock")
        compose.waitForText("Too many attempts. Try again in 60s.")

        Stubs.setPin("2468") // the lockout's minute has passed
        compose.enterPin("2468", "Unlock")
        compose.waitForText(VyreStrings.tabTerminals())
    }

    @Test
    fun theGateFollowsTheServersAnswers() = runBlocking {
        // Every request is answered by the next (status, body) queued here; status 0 fails the request.
        val answers = ConcurrentLinkedQueue<Pair<Int, String>>()
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val (code, body) = answers.remove()
            if (code == 0) throw IOException(body)
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        val pins = PinRepository(NetworkModule.provideVyreApiService(client))
        Dispatchers.setMain(Dispatchers.Unconfined)
        try {
            // An unknown status offers the unlock form with the error, never the setup form.
            answers += 503 to """{"error":"Unavailable"}"""
            val gate = PinGateViewModel(pins)
            await { gate.uiState.value == PinGateUiState.Locked }
            assertNotNull(gate.errorMessage.value)

            answers += 429 to """{"error":"Too many attempts.","retryAfterSeconds":30}"""
            gate.verifyPin("1111")
            await { gate.errorMessage.value == "Too many attempts. Try again in 30s." }
            answers += 429 to "<html>Slow down</html>"
            gate.verifyPin("1111")
            await { gate.errorMessage.value == "Too many attempts. Try again later." }
            answers += 0 to "Network is unreachable"
            gate.verifyPin("1111")
            await { gate.errorMessage.value == "Network is unreachable" && !gate.submitting.value }

            // An expired session is the sign-out's to handle: no "Incorrect PIN." for it.
            gate.clearError()
            answers += 401 to "{}"
            gate.verifyPin("1111")
            await { answers.isEmpty() && !gate.submitting.value }
            answers += 200 to "{}"
            gate.verifyPin("2468")
            await { gate.uiState.value == PinGateUiState.Unlocked }
            assertNull(gate.errorMessage.value)

            // Within the idle window a new gate opens without asking the server (nothing is queued).
            assertEquals(PinGateUiState.Unlocked, PinGateViewModel(pins).uiState.value)
        } finally {
            Dispatchers.resetMain()
        }
    }

    private suspend fun await(condition: () -> Boolean) = withTimeout(10_000) {
        while (!condition()) delay(10)
    }
}
