package com.torrorio.vyre.feature.terminal

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

/** SGR parameters onto the pen that the screen draws the output with. */
class AnsiColorParserTest {

    private fun sgr(params: String, from: SgrState = SgrState.Default) = AnsiColorParser.applySgr(from, params)

    @Test
    fun sgrParametersSetTheColoursAndWeight() {
        assertEquals(SgrState(fg = Color(0xFFCD3131)), sgr("31"))
        assertEquals(SgrState(fg = Color(0xFF3B8EEA), bg = Color(0xFF0DBC79), bold = true), sgr("1;94;42"))
        assertEquals(SgrState(fg = Color(255, 0, 0)), sgr("38;5;196"))
        assertEquals(SgrState(bg = Color(128, 128, 128)), sgr("48;5;244"))
        assertEquals(SgrState(bg = Color(1, 2, 3)), sgr("48;2;1;2;3"))
        val red = sgr("31")
        // Missing components keep the colour; an unknown mode's value is read as its own code.
        assertEquals(red, sgr("38;2;1", red))
        assertEquals(red.copy(bold = true), sgr("38;7;1", red))
        assertEquals(SgrState(fg = Color(0xFFCD3131)), sgr("1;;31"))
        assertEquals(SgrState.Default, sgr("", sgr("1;31;41")))
        assertEquals(SgrState(bg = Color(0xFF000000)), sgr("22;39;40", sgr("1;31")))
    }
}
