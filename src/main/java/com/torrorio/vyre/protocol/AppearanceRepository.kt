package com.torrorio.vyre.protocol

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The theme choice: persisted through the store and observable as a flow. */
class AppearanceRepository(private val store: ThemePreferenceStore) {
    /**
     * Loaded once, at construction.
     */
    private val _mode = MutableStateFlow(store.load())
    val mode: StateFlow<ThemeMode> = _mode.asStateFlow()

    fun setMode(mode: ThemeMode) {
        // The mode is saved before it is published, so a throwing save leaves the flow on the old
        // mode.
        store.save(mode)
        _mode.value = mode
    }
}
