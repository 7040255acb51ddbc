/*
 * Builds the authenticated client and session repository from their providers against Stubs. The
 * session is handed over lazily so the client can sign out through it. After the access token
 * expires, an API call must succeed on a refreshed token. After the refresh token is also revoked,
 * the call must fail with 401, leaving the token store empty and the session signed out.
 */
package com.torrorio.vyre.net

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.protocol.SessionRepository
import com.torrorio.vyre.stubs.Stubs
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** RefreshAuthenticator on the app's own authenticated client, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {

    @Test
    fun a401IsRefreshedAndRetriedAndAFailedRefreshSignsOut() = runBlocking {
        Stubs.start()
        Stubs.reset()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokenStore = SecurityModule.provideAuthTokenStore(context)
        val refreshService = NetworkModule.provideUnauthenticatedTorrorioCoreService(
            NetworkModule.provideUnauthenticatedOkHttpClient(context),
        )
        // The Provider defers reading session until the client asks for it, after it is assigned
        // below; the session itself is built on services that use this client.
        lateinit var session: SessionRepository
        val client = NetworkModule.provideAuthenticatedOkHttpClient(context, tokenStore, refreshService, Provider { session })
        val api = NetworkModule.provideVyreApiService(client)
        session = RepositoryModule.provideSessionRepository(
            tokenStore,
            RepositoryModule.provideDeviceIdentityRepository(
                api,
                NetworkModule.provideTorrorioCoreService(client),
                SecurityModule.provideDeviceKeyStore(context),
            ),
            RepositoryModule.providePinRepository(api),
        )

        val issued = Stubs.issueTokens()
        tokenStore.save(issued)
        // Lets the session pick up the saved tokens before the first call, so isSignedIn can be
        // checked afterwards.
        session.checkInitialState()
        Stubs.expireAccessTokens()
        // The expired token draws a 401, so a normal return shows the refresh and retry took
        // place.
        api.listTerminalSessions()
        // The stored access token changed, so the refreshed one was saved.
        assertNotEquals(issued.accessToken, tokenStore.load()?.accessToken)
        assertEquals(true, session.isSignedIn.value)

        Stubs.expireAccessTokens()
        Stubs.revokeRefreshTokens()
        // With the refresh refused, the 401 reaches the caller as an HttpException.
        val refused = assertThrows(HttpException::class.java) { runBlocking { api.listTerminalSessions() } }
        assertEquals(401, refused.code())
        // The failed refresh also cleared the stored tokens and flipped the session to signed out.
        assertNull(tokenStore.load())
        assertEquals(false, session.isSignedIn.value)
    }
}
