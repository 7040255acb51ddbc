/*
 * Wires the network, repository and key-store providers by hand against Stubs, signs in with
 * issued tokens and runs establishDeviceIdentity. Two sessions exist beforehand, and fetching
 * one's recovery wrap is made to return 404. Only the other may then have a wrap for the new
 * viewer. Its recovery wrap and device wrap must open to the same tab key.
 */
package com.torrorio.vyre.net

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.crypto.CryptoService
import com.torrorio.vyre.protocol.KeyWrapDto
import com.torrorio.vyre.stubs.Stubs
import java.util.Base64
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** DeviceIdentityRepository's recovery onboarding pass, on the app's own clients against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceOnboardingTest {

    @Test
    fun aNewViewerGetsTheTabKeysOfExistingTabsThroughTheRecoveryKey() = runBlocking {
        // start then reset gives a running Stubs server with empty state; tokens are saved before
        // any client is built.
        Stubs.start()
        Stubs.reset()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokenStore = SecurityModule.provideAuthTokenStore(context)
        tokenStore.save(Stubs.issueTokens())
        val refreshService = NetworkModule.provideUnauthenticatedTorrorioCoreService(
            NetworkModule.provideUnauthenticatedOkHttpClient(context),
        )
        // Calling the sign-out provider fails the test, since this flow must keep the session.
        val client = NetworkModule.provideAuthenticatedOkHttpClient(
            context, tokenStore, refreshService, Provider { error("No sign-out expected") },
        )
        val api = NetworkModule.provideVyreApiService(client)
        val core = NetworkModule.provideTorrorioCoreService(client)
        val repository = RepositoryModule.provideDeviceIdentityRepository(api, core, SecurityModule.provideDeviceKeyStore(context))

        // Tabs made before this device signed in are wrapped for the recovery key only.
        val skipped = Stubs.addSession("no recovery wrap")
        val tab = Stubs.addSession("build")
        // The skipped session's recovery wrap answers 404, so the repository has no key to rewrap
        // for it.
        Stubs.failNext("GET", "api/terminal-sessions/$skipped/key-wraps/recovery", status = 404)
        val identity = repository.establishDeviceIdentity()

        // Only tab gets a wrap for the new viewer; the 404 session is passed over rather than
        // failing the whole pass.
        assertEquals(listOf(tab), api.listSessionIdsWithKeyWrap(identity.viewer.id))
        // The recovery private key is the base64-decoded key from the core grant for vyre.
        val recoveryKey = Base64.getDecoder().decode(core.requestRecoveryGrant("vyre").privateKeyBase64)
        // Opens a wrap with the given private key, always salting with tab's id, so it only fits
        // wraps of tab.
        fun KeyWrapDto.open(privateKey: ByteArray) = CryptoService.unwrap(
            Base64.getDecoder().decode(wrappedKeyBase64), Base64.getDecoder().decode(nonceBase64),
            Base64.getDecoder().decode(ephemeralPublicKey), privateKey, CryptoService.saltForTab(tab), "vyre-tab-key-wrap-v1",
        )
        // Both wraps must give the same bytes, showing the device wrap holds the key the recovery
        // wrap held.
        assertArrayEquals(
            api.getRecoveryKeyWrap(tab).body()!!.open(recoveryKey),
            api.getKeyWrapForDevice(tab, identity.viewer.id).body()!!.open(identity.privateKey),
        )
    }
}
