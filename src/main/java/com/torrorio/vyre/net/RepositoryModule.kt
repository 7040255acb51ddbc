/*
 * Provides one shared instance each of the device identity, relay transport factory, PIN and
 * session objects for the whole app. Hilt resolves constructor arguments from other modules, so
 * the session repository is built only after the token store, device identity repository and PIN
 * repository exist. The device label and the user agent both come from the phone's model string.
 */
package com.torrorio.vyre.net

import android.content.Context
import android.os.Build

import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.crypto.DeviceKeyStore
import com.torrorio.vyre.protocol.DeviceIdentityRepository
import com.torrorio.vyre.protocol.TorrorioCoreService
import com.torrorio.vyre.protocol.PinRepository
import com.torrorio.vyre.protocol.RelayTransportFactory
import com.torrorio.vyre.protocol.SessionRepository
import com.torrorio.vyre.protocol.VyreApiService

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {

    /**
     * The label is passed as a lambda, so the string is rebuilt each time the repository invokes
     * it, for example "Android (<model>)".
     */
    @Provides
    @Singleton
    fun provideDeviceIdentityRepository(
        vyreApi: VyreApiService,
        torrorioCore: TorrorioCoreService,
        deviceKeyStore: DeviceKeyStore,
    ): DeviceIdentityRepository =
        DeviceIdentityRepository(
            vyreApi = vyreApi,
            torrorioCore = torrorioCore,
            deviceKeyStore = deviceKeyStore,
            deviceLabel = { "Android (${Build.MODEL})" },
        )

    @Provides
    @Singleton
    fun provideRelayTransportFactory(
        @ApplicationContext context: Context,
    ): RelayTransportFactory {
        // Computed once when the factory is provided, then reused by every transport. With version
        // name 1.2.0 on Android 14 it reads "Vyre-Android/1.2.0 (<model>; Android 14)". The
        // argument "0" is passed for the version fallback.
        val userAgent = "Vyre-Android/${appVersionName(context, "0")} " +
            "(${Build.MODEL}; Android ${Build.VERSION.RELEASE})"
        // Each transport gets its own OkHttpClient.
        return RelayTransportFactory {
            // This lambda runs on every factory call, so each call yields a new transport object.
            OkHttpRelayTransport(OkHttpClient(), userAgent)
        }
    }

    /**
     * The PIN repository talks only to the API service.
     */
    @Provides
    @Singleton
    fun providePinRepository(vyreApi: VyreApiService): PinRepository =
        PinRepository(vyreApi)

    /**
     * The session repository shares the same singleton PIN and device identity repositories that
     * other injectors receive.
     */
    @Provides
    @Singleton
    fun provideSessionRepository(
        tokenStore: AuthTokenStore,
        deviceIdentityRepository: DeviceIdentityRepository,
        pinRepository: PinRepository,
    ): SessionRepository =
        SessionRepository(tokenStore, deviceIdentityRepository, pinRepository)
}
