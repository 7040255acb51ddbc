package com.torrorio.vyre.protocol

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the enter-to-send preference: loaded from and saved to [store], and exposed as a
 * [StateFlow] for observers.
 */
class ComposePreferences(private val store: EnterToSendStore) {
    /**
     * Loaded from the store only once, at construction.
     */
    private val _enterToSend = MutableStateFlow(store.load())
    val enterToSend: StateFlow<Boolean> = _enterToSend.asStateFlow()

    fun setEnterToSend(on: Boolean) {
        // Saved first, so if save throws, the flow keeps its old value.
        store.save(on)
        _enterToSend.value = on
    }
}
