package com.torrorio.vyre.feature.terminal

import androidx.compose.ui.graphics.Color

/**
 * The pen attributes set by SGR escape sequences.
 *
 * [fg] / [bg] are Compose [Color]s, or null for the default colour;
 * [bold] is the weight attribute. A plain span carries [SgrState.Default].
 */
data class SgrState(val fg: Color? = null, val bg: Color? = null, val bold: Boolean = false) {
    companion object {
        /**
         * Data classes compare by value, so any no-argument SgrState equals Default.
         */
        val Default = SgrState()
    }
}
