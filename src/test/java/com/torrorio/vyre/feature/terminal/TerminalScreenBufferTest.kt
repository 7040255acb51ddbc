/*
 * Feeds raw host output into a TerminalScreenBuffer and checks the rendered text and span styles.
 * The cases cover wrapping and scrolling, cursor motion and erasing held to the grid, SGR colour
 * across chunk boundaries, skipped escapes, title extraction and resizing. Each case builds a
 * fresh buffer through screen, so no state carries between assertions.
 */
package com.torrorio.vyre.feature.terminal

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

/** The tab's screen model: line control, cursor moves and erases, colours, window titles, resize. */
class TerminalScreenBufferTest {

    /**
     * resize runs before any chunk so the grid exists; chunks are fed one by one so escapes split
     * between them are exercised.
     */
    private fun screen(cols: Int, rows: Int, vararg chunks: String) =
        TerminalScreenBuffer().apply { resize(cols, rows); chunks.forEach(::feed) }

    private fun text(cols: Int, rows: Int, vararg chunks: String) = screen(cols, rows, *chunks).render().text

    @Test
    fun lineControlWrapsAtTheLastColumnAndScrollsAtTheBottom() {
        // Seven characters on five columns: abcde fills row one and fg wraps.
        assertEquals("abcde\nfg", text(5, 3, "abcdefg"))
        // A full line waits to wrap: CR then returns to its own start.
        assertEquals("Xbcde", text(5, 3, "abcde\rX"))
        // LF alone moves down without returning to column 0, so b lands under column 1.
        assertEquals("a\n b", text(5, 3, "a\nb"))
        // Three lines on two rows scroll 1 off the top.
        assertEquals("2\n3", text(5, 2, "1\r\n2\r\n3"))
        assertEquals("aX", text(5, 2, "ab\bX"))
        // The tab stops at column 8, leaving seven spaces after a.
        assertEquals("a       b", text(10, 2, "a\tb"))
    }

    @Test
    fun cursorMovesAndErasesStayOnTheGrid() {
        assertEquals("aXc", text(5, 3, "abc\u001b[2DX"))
        assertEquals("\n  X", text(5, 3, "\u001b[2;3HX"))
        // Moving up nine rows from the top row stays on it.
        assertEquals("X", text(5, 3, "\u001b[9AX"))
        assertEquals("ab", text(9, 3, "abcdef\u001b[1;3H\u001b[K"))
        // ESC[4G puts the cursor on d; ESC[1K blanks from line start through it, leaving four
        // spaces before ef.
        assertEquals("    ef", text(9, 3, "abcdef\u001b[4G\u001b[1K"))
        assertEquals("", text(9, 3, "1\r\n2\u001b[H\u001b[J"))
        // The cursor goes to row 2, column 1; that row is erased, then the next row down, and two
        // steps right place X at column 3.
        assertEquals("1\n\n  X", text(5, 3, "1\r\n2\r\n3\u001b[2;1H\u001b[2K\u001b[B\u001b[2K\u001b[2CX"))
    }

    @Test
    fun coloursFollowTheSgrPenAcrossChunksAndOtherEscapesAreSkipped() {
        // The sequence is split after ESC[3, so the partial escape must carry into the next chunk.
        val shown = screen(20, 3, "\u001b[3", "1mred\u001b[0m ok").render()
        assertEquals("red ok", shown.text)
        val red = shown.spanStyles.single()
        // Only the red run gets a span; text after ESC[0m uses the default pen and adds none.
        assertEquals(0 to 3, red.start to red.end)
        assertEquals(Color(0xFFCD3131), red.item.color)
        // An OSC title ended by BEL, a charset select and a private mode set are dropped without
        // printing.
        assertEquals("hi x y", text(20, 3, "\u001b]0;title\u0007hi \u001b(Bx \u001b[?25ly"))
        // A snapshot starts from a blank screen with the default pen.
        val cleared = screen(20, 3, "old\u001b[31m").apply { clear(); feed("new") }.render()
        assertEquals("new", cleared.text)
        assertEquals(0, cleared.spanStyles.size)
    }

    @Test
    fun aWindowTitleEndsAtItsStringTerminator() {
        val st = "\u001b\\"
        // The later title wins, and text between titles is not taken into it.
        assertEquals("vim", AnsiStripper.extractTitle("\u001b]0;bash${st}ls\r\n\u001b]2;vim$st"))
        assertEquals("ab", AnsiStripper.strip("a\u001b]0;bash${st}b"))
    }

    @Test
    fun resizeKeepsTheRowsUpToTheCursor() {
        // Shrinking to two rows drops the top row, keeping the cursor's row.
        assertEquals("2\n3", screen(5, 3, "1\r\n2\r\n3").apply { resize(5, 2) }.render().text)
        // Narrowing to three columns cuts abcde to abc rather than rewrapping it.
        assertEquals("abc\nx", screen(5, 3, "abcde\r\nx").apply { resize(3, 3) }.render().text)
    }
}
