package com.torrorio.vyre.feature.terminal

/**
 * Byte sequences for keys the IME cannot type.
 *
 * [ESC] and [TAB] are single bytes, the four arrows are the CSI cursor sequences, and [ctrl] folds a
 * letter into a C0 control byte.
 */
object SpecialKeys {
    val ESC = byteArrayOf(0x1b)
    val TAB = byteArrayOf(0x09)
    /**
     * The arrows use the CSI form ESC [ A–D; 0x1b is the ESC byte that opens each.
     */
    val UP = byteArrayOf(0x1b, '['.code.toByte(), 'A'.code.toByte())
    val DOWN = byteArrayOf(0x1b, '['.code.toByte(), 'B'.code.toByte())
    val RIGHT = byteArrayOf(0x1b, '['.code.toByte(), 'C'.code.toByte())
    val LEFT = byteArrayOf(0x1b, '['.code.toByte(), 'D'.code.toByte())

    /** The C0 control byte for `Ctrl+[letter]` — `ctrl('C')` is ETX (0x03), `ctrl('D')` is EOT. */
    fun ctrl(letter: Char): ByteArray = byteArrayOf((letter.uppercaseChar().code - 0x40).toByte())
}
