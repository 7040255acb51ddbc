/*
 * Builds the update feed client, the APK installer and the update repository as app-wide
 * singletons. The feed and the installer share the OkHttpClient named "unauthenticated". The
 * repository combines both with the installed version name and its own background scope.
 */
package com.torrorio.vyre.net

import android.content.Context

import com.torrorio.vyre.protocol.ApkInstaller
import com.torrorio.vyre.protocol.AppUpdateRepository
import com.torrorio.vyre.protocol.UpdateFeedService

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Named
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Wires the in-app update plumbing: the unauthenticated update feed client,
 * the [ApkInstaller], and the [AppUpdateRepository].
 */
@Module
@InstallIn(SingletonComponent::class)
object UpdateModule {

    /**
     * Fields in the feed response that the DTOs lack are skipped rather than failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Retrofit resolves endpoint paths against this base URL, which needs its trailing slash.
     */
    @Provides
    @Singleton
    fun provideUpdateFeedService(@Named("unauthenticated") client: OkHttpClient): UpdateFeedService =
        Retrofit.Builder()
            .baseUrl("https://updates.service.example/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(UpdateFeedService::class.java)

    /**
     * Downloads go through the same unauthenticated client as the feed.
     */
    @Provides
    @Singleton
    fun provideApkInstaller(
        @ApplicationContext context: Context,
        @Named("unauthenticated") client: OkHttpClient,
    ): ApkInstaller = OkHttpApkInstaller(context, client)

    /**
     * The installed version is read once, here, with "" passed as the fallback. SupervisorJob
     * keeps one failed child coroutine from cancelling the others. This module never cancels the
     * scope, so it lives as long as the repository.
     */
    @Provides
    @Singleton
    fun provideAppUpdateRepository(
        feed: UpdateFeedService,
        installer: ApkInstaller,
        @ApplicationContext context: Context,
    ): AppUpdateRepository =
        AppUpdateRepository(
            feed = feed,
            installer = installer,
            installedVersion = appVersionName(context, ""),
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
        )
}
