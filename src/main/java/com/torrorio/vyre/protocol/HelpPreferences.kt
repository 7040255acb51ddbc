package com.torrorio.vyre.protocol

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The Help flags (welcome dismissed, welcome seen, opened-a-tab) as observable state.
 * Storage is behind [HelpFlagStore].
 */
class HelpPreferences(private val store: HelpFlagStore) {
    /**
     * Each flag is read from the store only here, so the flows don't reflect later writes made to
     * the store elsewhere.
     */
    private val _welcomeDismissed = MutableStateFlow(store.read(DISMISSED))
    val welcomeDismissed: StateFlow<Boolean> = _welcomeDismissed.asStateFlow()

    private val _welcomeSeen = MutableStateFlow(store.read(SEEN))
    val welcomeSeen: StateFlow<Boolean> = _welcomeSeen.asStateFlow()

    private val _hasOpenedTab = MutableStateFlow(store.read(OPENED_TAB))
    val hasOpenedTab: StateFlow<Boolean> = _hasOpenedTab.asStateFlow()

    /** Sets whether the user dismissed the Welcome tab. */
    fun setWelcomeDismissed(dismissed: Boolean) {
        // The store is written first, so if the write throws, the flow keeps its old value.
        store.write(DISMISSED, dismissed)
        _welcomeDismissed.value = dismissed
    }

    /** Records that the Welcome tab has been seen. */
    fun markWelcomeSeen() {
        // This flag only ever goes from false to true, and the guard skips redundant store writes.
        if (_welcomeSeen.value) return
        store.write(SEEN, true)
        _welcomeSeen.value = true
    }

    /** Records that the user opened a tab. */
    fun markOpenedTab() {
        if (_hasOpenedTab.value) return
        store.write(OPENED_TAB, true)
        _hasOpenedTab.value = true
    }

    private companion object {
        /**
         * These keys name stored values, so renaming one loses flags that were already saved.
         */
        const val DISMISSED = "welcome_dismissed"
        const val SEEN = "welcome_seen"
        const val OPENED_TAB = "opened_tab"
    }
}
