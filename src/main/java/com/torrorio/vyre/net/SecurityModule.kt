/*
 * Binds the app's auth token store and device key store interfaces to Android-backed
 * implementations. Each one is a single app-wide instance built from the application context.
 */
package com.torrorio.vyre.net

import android.content.Context

import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.crypto.DeviceKeyStore
import com.torrorio.vyre.security.EncryptedAuthTokenStore
import com.torrorio.vyre.security.KeystoreDeviceIdentityStore

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object SecurityModule {
    /**
     * Built with the application context, not an activity context, so the store outlives any
     * screen.
     */
    @Provides
    @Singleton
    fun provideAuthTokenStore(
        @ApplicationContext context: Context,
    ): AuthTokenStore = EncryptedAuthTokenStore(context)

    /**
     * Callers see only the interface, so swapping the implementation here changes it app-wide.
     */
    @Provides
    @Singleton
    fun provideDeviceKeyStore(
        @ApplicationContext context: Context,
    ): DeviceKeyStore = KeystoreDeviceIdentityStore(context)
}
