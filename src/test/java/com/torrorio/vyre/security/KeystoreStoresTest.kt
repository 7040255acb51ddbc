/*
 * Runs under Robolectric with the stub keystore registered before each test. It checks that what
 * one store instance writes is read back by a fresh instance, as after a relaunch. A token pair is
 * saved, loaded, then cleared, and a device key pair is created once and then returned again.
 */
package com.torrorio.vyre.security

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.auth.TokenPair
import com.torrorio.vyre.stubs.AndroidKeyStoreStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The keystore-backed stores keep what they hold across a relaunch (a new instance). */
@RunWith(RobolectricTestRunner::class)
class KeystoreStoresTest {

    /**
     * A getter, so each use fetches Robolectric's application context.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * The stores need the AndroidKeyStore provider, and register adds it only if it is absent.
     */
    @Before
    fun registerKeystore() = AndroidKeyStoreStub.register()

    @Test
    fun tokenPairIsKeptAcrossARelaunchUntilCleared() = runBlocking {
        val pair = TokenPair(accessToken = "a.b.c", refreshToken = "r-1")
        EncryptedAuthTokenStore(context).save(pair)
        assertEquals(pair, EncryptedAuthTokenStore(context).load())

        EncryptedAuthTokenStore(context).clear()
        // After clear, a fresh store finds nothing and returns null.
        assertNull(EncryptedAuthTokenStore(context).load())
    }

    @Test
    fun deviceKeyPairIsKeptAcrossARelaunch() {
        val first = KeystoreDeviceIdentityStore(context).getOrCreateKeyPair()
        // This second instance must find the stored pair instead of making a new one.
        val again = KeystoreDeviceIdentityStore(context).getOrCreateKeyPair()
        assertArrayEquals(first.publicKey, again.publicKey)
        assertArrayEquals(first.privateKey, again.privateKey)
    }
}
