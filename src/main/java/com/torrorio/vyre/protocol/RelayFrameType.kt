/*
 * Assigns each relay frame kind its own Byte code.
 */
package com.torrorio.vyre.protocol

/**
 * The constants run consecutively from 0 to 12 with no repeats, so a single byte value picks out
 * exactly one frame kind.
 */
object RelayFrameType {
    const val DATA: Byte = 0
    const val RESIZE: Byte = 1
    const val PING: Byte = 2
    const val PONG: Byte = 3
    const val HELLO: Byte = 4
    const val VIEWER_LEFT: Byte = 5
    const val HOLD_STATE: Byte = 6
    const val CLAIM_HOLD: Byte = 7
    const val IMAGE_PASTE: Byte = 8
    const val IMAGE_PASTE_ACK: Byte = 9
    const val SNAPSHOT: Byte = 10
    const val PAUSE_DATA: Byte = 11
    const val RESUME_DATA: Byte = 12
}
