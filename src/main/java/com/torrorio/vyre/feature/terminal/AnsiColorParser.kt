/*
 * Turns the parameters of one SGR escape into updated foreground, background and bold values,
 * resolving palette codes through a fixed 16-color table plus a computed 256-color cube and gray
 * ramp. applySgr reads codes left to right, so a later code in the same sequence overrides an
 * earlier one, and extended-color codes consume their extra arguments by advancing the index.
 */
package com.torrorio.vyre.feature.terminal

import androidx.compose.ui.graphics.Color

/**
 * Parses SGR escape sequences (ESC[...m) for the color subset we render:
 * 16-color, bright colors, and 38;5 / 48;5 (256-color palette). 24-bit RGB
 * (38;2;r;g;b) is also supported, and any SGR 0 resets to defaults.
 *
 * Bold is tracked separately from the resolved foreground color.
 */
object AnsiColorParser {

    /**
     * Entries 0–7 are the normal colors and 8–15 the bright ones; codes 30..37 and 90..97 index
     * the two halves.
     */
    private val ansi16: List<Color> = listOf(
        Color(0xFF000000), Color(0xFFCD3131), Color(0xFF0DBC79), Color(0xFFE5E510),
        Color(0xFF2472C8), Color(0xFFBC3FBC), Color(0xFF11A8CD), Color(0xFFE5E5E5),
        Color(0xFF666666), Color(0xFFF14C4C), Color(0xFF23D18B), Color(0xFFF5F543),
        Color(0xFF3B8EEA), Color(0xFFD670D6), Color(0xFF29B8DB), Color(0xFFFFFFFF),
    )

    /** Apply the semicolon-separated parameters of one SGR sequence onto [state]. */
    internal fun applySgr(state: SgrState, paramsStr: String): SgrState {
        // A bare ESC[m counts as a full reset.
        if (paramsStr.isEmpty()) return SgrState.Default
        // Blank or non-numeric fields become 0, a reset: "1;;31" ends with bold false and a red
        // foreground.
        val p = paramsStr.split(";").map { it.toIntOrNull() ?: 0 }
        var i = 0
        var fg = state.fg
        var bg = state.bg
        var bold = state.bold
        while (i < p.size) {
            when (val code = p[i]) {
                0 -> { fg = null; bg = null; bold = false }
                1 -> bold = true
                22 -> bold = false
                39 -> fg = null
                49 -> bg = null
                in 30..37 -> fg = ansi16[code - 30]
                in 90..97 -> fg = ansi16[code - 90 + 8]
                in 40..47 -> bg = ansi16[code - 40]
                in 100..107 -> bg = ansi16[code - 100 + 8]
                38, 48 -> {
                    val mode = p.getOrNull(i + 1)
                    // Missing color components leave the current color unchanged.
                    val color: Color? = when (mode) {
                        5 -> p.getOrNull(i + 2)?.let { ansi256(it) }
                        2 -> {
                            val r = p.getOrNull(i + 2); val g = p.getOrNull(i + 3); val b = p.getOrNull(i + 4)
                            if (r == null || g == null || b == null) null
                            else Color(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
                        }
                        else -> null
                    }
                    if (code == 38) color?.let { fg = it } else color?.let { bg = it }
                    // For "38;5;196" this skips 2 and the loop's increment then passes the index;
                    // with an unknown mode nothing is skipped, so the next number is read as its
                    // own code.
                    i += when (mode) {
                        5 -> 2
                        2 -> 4
                        else -> 0
                    }
                }
            }
            i++
        }
        return SgrState(fg, bg, bold)
    }

    /**
     * Example: 196 gives n=180, levels 5,0,0, so (255,0,0); 232 gives gray 8 and 255 gives gray
     * 238.
     */
    private fun ansi256(index: Int): Color = when {
        index < 16 -> ansi16[index]
        index < 232 -> {
            val n = index - 16
            Color(ansi256Level(n / 36), ansi256Level((n / 6) % 6), ansi256Level(n % 6))
        }
        else -> {
            val c = (8 + (index - 232) * 10).coerceIn(0, 255)
            Color(c, c, c)
        }
    }

    /**
     * Level 1 maps to 95 and level 5 to 255.
     */
    private fun ansi256Level(i: Int): Int = if (i == 0) 0 else i * 40 + 55
}
