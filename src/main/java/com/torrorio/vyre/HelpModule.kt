/*
 * Provides one app-wide HelpPreferences backed by a private preferences file, where each
 * caller-supplied key maps directly to a boolean flag.
 */
package com.torrorio.vyre

import android.content.Context
import com.torrorio.vyre.protocol.HelpFlagStore
import com.torrorio.vyre.protocol.HelpPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object HelpModule {

    @Provides
    @Singleton
    fun provideHelpPreferences(
        @ApplicationContext context: Context,
    ): HelpPreferences {
        val prefs = context.getSharedPreferences(
            "vyre_help",
            Context.MODE_PRIVATE,
        )
        return HelpPreferences(object : HelpFlagStore {
            // A key that was never written reads as false, so every flag starts off.
            override fun read(key: String): Boolean = prefs.getBoolean(key, false)

            override fun write(key: String, on: Boolean) {
                // Keys are stored exactly as given, so callers using the same key share one flag;
                // apply() saves in the background.
                prefs.edit().putBoolean(key, on).apply()
            }
        })
    }
}
