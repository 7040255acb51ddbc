package com.torrorio.vyre.feature.terminal

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/**
 * One tab's terminal screen: a grid of cells, each a character and the [SgrState] pen it was
 * written with. [feed] interprets printable text (wrapping at the last column), CR, LF, backspace,
 * tab, cursor movement (CSI A–H, f), erase (CSI J, K) and SGR colours through [AnsiColorParser];
 * other escape sequences are skipped. Not thread-safe: callers serialize access.
 */
class TerminalScreenBuffer {
    private var cols = DEFAULT_COLS
    private var rows = DEFAULT_ROWS
    private var chars = Array(rows) { blankChars(cols) }
    private var pens = Array(rows) { blankPens(cols) }
    private var row = 0

    /** Equals [cols] after the last column was written: the next character wraps first. */
    private var col = 0
    private var pen = SgrState.Default

    /** Escape-sequence state, kept across [feed] calls so a sequence split between chunks parses. */
    private var mode = Mode.TEXT
    private val params = StringBuilder()

    private enum class Mode { TEXT, ESC, CSI, OSC, OSC_ESC, CHARSET }

    /** Writes decoded PTY output onto the grid. */
    fun feed(text: String) {
        for (ch in text) {
            when (mode) {
                Mode.TEXT -> put(ch)
                Mode.ESC -> escape(ch)
                Mode.CSI -> if (ch in '@'..'~') {
                    mode = Mode.TEXT
                    csi(ch, params.toString())
                } else {
                    params.append(ch)
                }
                // OSC (window title and the like) ends with BEL or ESC \.
                Mode.OSC -> if (ch == BEL) mode = Mode.TEXT else if (ch == ESC) mode = Mode.OSC_ESC
                Mode.OSC_ESC -> if (ch == '\\') mode = Mode.TEXT else escape(ch)
                // ESC ( B and the like select a character set, which this grid ignores.
                Mode.CHARSET -> mode = Mode.TEXT
            }
        }
    }

    /** Resizes the grid; content stays top-aligned unless rows above the cursor must go. */
    fun resize(cols: Int, rows: Int) {
        val shift = (row - rows + 1).coerceAtLeast(0)
        val newChars = Array(rows) { blankChars(cols) }
        val newPens = Array(rows) { blankPens(cols) }
        val width = minOf(cols, this.cols)
        for (r in 0 until minOf(rows, this.rows - shift)) {
            chars[r + shift].copyInto(newChars[r], endIndex = width)
            pens[r + shift].copyInto(newPens[r], endIndex = width)
        }
        chars = newChars
        pens = newPens
        this.cols = cols
        this.rows = rows
        row -= shift
        col = col.coerceAtMost(cols)
    }

    /** Blanks the screen and homes the cursor, so a snapshot repaints it from scratch. */
    fun clear() {
        for (r in 0 until rows) blank(r, 0 until cols)
        row = 0
        col = 0
        pen = SgrState.Default
        mode = Mode.TEXT
    }

    /** The screen as styled text, one line per row, without trailing blank cells and rows. */
    fun render(): AnnotatedString = buildAnnotatedString {
        val last = (rows - 1 downTo 0).firstOrNull { lineEnd(it) > 0 } ?: -1
        for (r in 0..last) {
            if (r > 0) append('\n')
            val end = lineEnd(r)
            var c = 0
            while (c < end) {
                val style = pens[r][c]
                var next = c
                while (next < end && pens[r][next] == style) next++
                val run = String(chars[r], c, next - c)
                if (style == SgrState.Default) append(run) else withStyle(spanStyle(style)) { append(run) }
                c = next
            }
        }
    }

    private fun put(ch: Char) {
        when (ch) {
            ESC -> mode = Mode.ESC
            '\r' -> col = 0
            '\n' -> lineFeed()
            '\b' -> col = (col.coerceAtMost(cols - 1) - 1).coerceAtLeast(0)
            '\t' -> col = ((col / TAB_WIDTH + 1) * TAB_WIDTH).coerceAtMost(cols - 1)
            else -> if (ch >= ' ' && ch != DEL) {
                if (col >= cols) {
                    col = 0
                    lineFeed()
                }
                chars[row][col] = ch
                pens[row][col] = pen
                col++
            }
        }
    }

    private fun escape(ch: Char) {
        params.setLength(0)
        mode = when (ch) {
            '[' -> Mode.CSI
            ']' -> Mode.OSC
            '(', ')' -> Mode.CHARSET
            else -> Mode.TEXT
        }
    }

    private fun csi(final: Char, p: String) {
        // Private sequences such as ESC[?25h set modes this grid does not model.
        if (p.isNotEmpty() && p[0] in '<'..'?') return
        if (final == 'm') {
            pen = AnsiColorParser.applySgr(pen, p)
            return
        }
        val args = p.split(';').map { it.toIntOrNull() }
        // Counts and positions default to 1, and 0 counts as 1.
        fun n(i: Int): Int = args.getOrNull(i)?.takeIf { it > 0 } ?: 1
        when (final) {
            'A' -> row = (row - n(0)).coerceAtLeast(0)
            'B' -> row = (row + n(0)).coerceAtMost(rows - 1)
            'C' -> col = (col + n(0)).coerceAtMost(cols - 1)
            'D' -> col = (col.coerceAtMost(cols - 1) - n(0)).coerceAtLeast(0)
            'E' -> { row = (row + n(0)).coerceAtMost(rows - 1); col = 0 }
            'F' -> { row = (row - n(0)).coerceAtLeast(0); col = 0 }
            'G' -> col = n(0).coerceAtMost(cols) - 1
            'H', 'f' -> { row = n(0).coerceAtMost(rows) - 1; col = n(1).coerceAtMost(cols) - 1 }
            'J' -> eraseDisplay(args[0] ?: 0)
            'K' -> eraseLine(args[0] ?: 0)
        }
    }

    /** Erases from the cursor to the end (0), from the start to the cursor (1) or all (2, 3). */
    private fun eraseDisplay(kind: Int) {
        when (kind) {
            0 -> { eraseLine(0); for (r in row + 1 until rows) blank(r, 0 until cols) }
            1 -> { eraseLine(1); for (r in 0 until row) blank(r, 0 until cols) }
            else -> for (r in 0 until rows) blank(r, 0 until cols)
        }
    }

    /** Erases the cursor's line from the cursor (0), up to the cursor (1) or whole (2). */
    private fun eraseLine(kind: Int) {
        val c = col.coerceAtMost(cols - 1)
        blank(row, when (kind) { 0 -> c until cols; 1 -> 0..c; else -> 0 until cols })
    }

    private fun blank(r: Int, range: IntRange) {
        for (c in range) {
            chars[r][c] = ' '
            pens[r][c] = SgrState.Default
        }
    }

    /** Moves the cursor down a line; on the last row the screen scrolls up instead. */
    private fun lineFeed() {
        if (row < rows - 1) {
            row++
            return
        }
        for (r in 0 until rows - 1) {
            chars[r] = chars[r + 1]
            pens[r] = pens[r + 1]
        }
        chars[rows - 1] = blankChars(cols)
        pens[rows - 1] = blankPens(cols)
    }

    /** Where row [r]'s text ends: after its last non-blank cell, or after the cursor on its row. */
    private fun lineEnd(r: Int): Int {
        var end = cols
        while (end > 0 && chars[r][end - 1] == ' ' && pens[r][end - 1].bg == null) end--
        return if (r == row) maxOf(end, col.coerceAtMost(cols)) else end
    }

    private companion object {
        const val DEFAULT_COLS = 80
        const val DEFAULT_ROWS = 24
        const val TAB_WIDTH = 8
        const val ESC = '\u001B'
        const val BEL = '\u0007'
        const val DEL = '\u007F'

        fun blankChars(cols: Int) = CharArray(cols) { ' ' }

        fun blankPens(cols: Int) = Array(cols) { SgrState.Default }

        fun spanStyle(s: SgrState) = SpanStyle(
            color = s.fg ?: Color.Unspecified,
            background = s.bg ?: Color.Unspecified,
            fontWeight = if (s.bold) FontWeight.Bold else null,
        )
    }
}
