/*
 * Supplies one app-wide AppearanceRepository whose theme choice lives in a private preferences
 * file, through an anonymous ThemePreferenceStore. Saving stores the enum's name and loading
 * parses it back with valueOf, so both sides must keep the same key and name-based encoding.
 */
package com.torrorio.vyre

import android.content.Context
import com.torrorio.vyre.protocol.AppearanceRepository
import com.torrorio.vyre.protocol.ThemeMode
import com.torrorio.vyre.protocol.ThemePreferenceStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppearanceModule {

    @Provides
    @Singleton
    fun provideAppearanceRepository(
        @ApplicationContext context: Context
    ): AppearanceRepository {
        // The file name and the "theme_mode" key are the on-disk contract, so renaming either
        // makes earlier saved themes load as the default.
        val prefs = context.getSharedPreferences(
            "vyre_appearance",
            Context.MODE_PRIVATE
        )
        return AppearanceRepository(object : ThemePreferenceStore {
            // A missing or unrecognized stored name yields DARK.
            override fun load(): ThemeMode {
                val stored = prefs.getString("theme_mode", null)
                // valueOf throws for names absent from ThemeMode, and runCatching turns that into
                // null so the elvis default applies.
                return stored?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() }
                    ?: ThemeMode.DARK
            }

            override fun save(mode: ThemeMode) {
                // apply() writes to disk in the background, and a later load reads the updated
                // in-memory value.
                prefs.edit().putString("theme_mode", mode.name).apply()
            }
        })
    }
}
