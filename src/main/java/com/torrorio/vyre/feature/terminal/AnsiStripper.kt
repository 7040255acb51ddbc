package com.torrorio.vyre.feature.terminal

/**
 * Strips ANSI escape sequences from terminal output and extracts OSC 0/2
 * (window-title) content.
 *
 * The PTY stream carries both terminal rendering control (cursor moves, line
 * erases, character-set selects — ESC[...A..F, ESC[...K..J, ESC(B, etc.) and
 * window-title escapes (ESC]0;title ST / ESC]2;title BEL).
 */
internal object AnsiStripper {
    private const val ESC = "\u001B"
    private const val BEL = "\u0007"

    /**
     * The '?' lets private-mode sequences such as ESC[?25h be removed too.
     */
    private val csi = Regex("$ESC\\[[0-9;?]*[A-Za-z]")
    private val osc = Regex("$ESC\\][^$BEL$ESC]*($BEL|$ESC\\\\)?")
    private val charsetSelect = Regex("$ESC[()][A-Za-z0-9]")
    /**
     * Only terminated sequences match, so a title still missing its BEL or ST is not returned.
     * Group 2 holds the title text.
     */
    private val oscTitle = Regex("$ESC\\](0|2);([^$BEL$ESC]*)($BEL|$ESC\\\\)")

    /** Remove all escape sequences, leaving the printable transcript. */
    fun strip(raw: String): String = raw
        .replace(csi, "")
        .replace(osc, "")
        .replace(charsetSelect, "")

    /**
     * Extract the most recent window title set via OSC 0 or OSC 2, or null if
     * none is present in [raw].
     */
    fun extractTitle(raw: String): String? =
        oscTitle.findAll(raw).lastOrNull()?.groupValues?.get(2)
}
