/*
 * Supplies the auth singletons to the graph: one AppAuth AuthorizationService built on the
 * application context, a SharedPreferencesPendingAuthorizationStore, and a VyreLoginManager made
 * from both plus an AuthTokenStore provided elsewhere. Because each is @Singleton, the login
 * manager shares its service and pending store with every other injection site.
 */
package com.torrorio.vyre.net

import android.content.Context
import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.auth.PendingAuthorizationStore
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import net.openid.appauth.AuthorizationService

/**
 * Wires up the AppAuth `AuthorizationService` and the auth-related singletons.
 */
@Module
object AuthModule {

    /**
     * Built on the application context, so the single instance is not tied to any one activity.
     */
    @Provides
    @Singleton
    fun provideAuthorizationService(@ApplicationContext context: Context): AuthorizationService =
        AuthorizationService(context)

    @Provides
    @Singleton
    fun providePendingAuthorizationStore(@ApplicationContext context: Context): PendingAuthorizationStore =
        SharedPreferencesPendingAuthorizationStore(context)

    /**
     * Receives the singleton service and pending store from the providers above.
     */
    @Provides
    @Singleton
    fun provideVyreLoginManager(
        @ApplicationContext context: Context,
        authorizationService: AuthorizationService,
        tokenStore: AuthTokenStore,
        pendingStore: PendingAuthorizationStore,
    ): VyreLoginManager = VyreLoginManager(context, authorizationService, tokenStore, pendingStore)
}
