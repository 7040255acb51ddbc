/*
 * Builds each Retrofit service on one of two OkHttp clients. The unqualified client sends requests
 * through AuthInterceptor and passes 401 responses to RefreshAuthenticator. That authenticator
 * refreshes through the "unauthenticated" core service, so the refresh call carries no bearer
 * token and cannot trigger itself again. SessionRepository arrives as a Provider, so it is looked
 * up only when sign-out runs and is not needed to build this client.
 */
package com.torrorio.vyre.net

import android.content.Context
import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.protocol.TorrorioCoreService
import com.torrorio.vyre.protocol.SessionRepository
import com.torrorio.vyre.protocol.VyreApiService
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Wires up Retrofit + the shared kotlinx.serialization [Json] for the service APIs. Two OkHttp
 * clients:
 *   - "unauthenticated" — carries no bearer token and has no refresh authenticator.
 *   - Authenticated (default) — injects the bearer token and refreshes it on 401.
 * Both share the 30-second timeouts + the HttpLoggingInterceptor (BASIC in debug, NONE in release).
 */
@Module
object NetworkModule {

    /**
     * One Json instance serves as the converter for all three Retrofit services, so they all
     * decode and encode the same way.
     */
    private val json = Json {
        // Fields the server sends that the DTOs lack are skipped instead of making decoding throw.
        ignoreUnknownKeys = true
        // Properties left at their default values are still written into request bodies, not left
        // out.
        encodeDefaults = true
    }

    /**
     * Each call builds a new interceptor, so every client gets its own instance.
     */
    private fun Context.loggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().apply {
            // BASIC in debug, NONE in release.
            level = if (isDebuggable) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE
        }

    /**
     * Reads the manifest's debuggable flag at runtime, so a flags value with that bit set gives
     * nonzero after the mask and so true.
     */
    private val Context.isDebuggable: Boolean
        get() = (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * Each limit covers one phase on its own (connecting, or a single read or write), not the
     * whole call.
     */
    private fun OkHttpClient.Builder.withGenerousTimeouts(): OkHttpClient.Builder = this.apply {
        connectTimeout(30, TimeUnit.SECONDS)
        readTimeout(30, TimeUnit.SECONDS)
        writeTimeout(30, TimeUnit.SECONDS)
    }

    /** No bearer, no refresh authenticator. */
    @Named("unauthenticated")
    @Provides
    @Singleton
    fun provideUnauthenticatedOkHttpClient(
        @ApplicationContext context: Context,
    ): OkHttpClient =
        OkHttpClient.Builder()
            .withGenerousTimeouts()
            .addInterceptor(context.loggingInterceptor())
            .build()

    /**
     * Shares its base URL with the authenticated core service but uses the bare client. That makes
     * it the refresh path handed to RefreshAuthenticator.
     */
    @Named("unauthenticated")
    @Provides
    @Singleton
    fun provideUnauthenticatedTorrorioCoreService(
        @Named("unauthenticated") client: OkHttpClient,
    ): TorrorioCoreService =
        Retrofit.Builder()
            .baseUrl("https://core.example/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(TorrorioCoreService::class.java)

    /** Bearer injection + 401 refresh; signs out through the session repository when the refresh fails. */
    @Provides
    @Singleton
    fun provideAuthenticatedOkHttpClient(
        @ApplicationContext context: Context,
        tokenStore: AuthTokenStore,
        @Named("unauthenticated") refreshService: TorrorioCoreService,
        // Deferred: resolved only when the sign-out callback runs.
        sessionRepository: Provider<SessionRepository>,
    ): OkHttpClient =
        OkHttpClient.Builder()
            .withGenerousTimeouts()
            .addInterceptor(AuthInterceptor(tokenStore))
            .authenticator(
                RefreshAuthenticator(
                    tokenStore,
                    refreshService,
                    { sessionRepository.get().signOut() },
                ),
            )
            .addInterceptor(context.loggingInterceptor())
            .build()

    /**
     * The unqualified OkHttpClient is the authenticated one, so every VyreApiService request gets
     * the bearer token and 401 refresh.
     */
    @Provides
    @Singleton
    fun provideVyreApiService(client: OkHttpClient): VyreApiService =
        Retrofit.Builder()
            .baseUrl("https://api.service.example/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(VyreApiService::class.java)

    /**
     * Same base URL and converter as the "unauthenticated" instance, but it is a separate Retrofit
     * object. Unqualified injections of TorrorioCoreService get this bearer-carrying one.
     */
    @Provides
    @Singleton
    fun provideTorrorioCoreService(client: OkHttpClient): TorrorioCoreService =
        Retrofit.Builder()
            .baseUrl("https://core.example/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(TorrorioCoreService::class.java)
}
