/*
 * Provides one app-wide ComposePreferences whose enter-to-send flag lives in its own private
 * preferences file, read and written under one boolean key through an anonymous EnterToSendStore.
 */
package com.torrorio.vyre

import android.content.Context
import com.torrorio.vyre.protocol.ComposePreferences
import com.torrorio.vyre.protocol.EnterToSendStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ComposeModule {

    @Provides
    @Singleton
    fun provideComposePreferences(
        @ApplicationContext context: Context
    ): ComposePreferences {
        // Uses its own file name, apart from the appearance and help files, so these settings
        // never share keys with them.
        val prefs = context.getSharedPreferences(
            "vyre_compose",
            Context.MODE_PRIVATE
        )
        return ComposePreferences(object : EnterToSendStore {
            // Defaults to off when nothing has been written yet.
            override fun load(): Boolean {
                return prefs.getBoolean("enter_to_send", false)
            }

            override fun save(on: Boolean) {
                // apply() persists in the background, so toggling never blocks the caller.
                prefs.edit().putBoolean("enter_to_send", on).apply()
            }
        })
    }
}
