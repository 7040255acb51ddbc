/*
 * Carries a hold's state as plain data: holder, cols-by-rows size and Unix-millisecond start time.
 */
package com.torrorio.vyre.protocol

/**
 * holderParticipantId may be null, and holderAway is false unless given.
 */
data class HoldStateDto(
    val holderKind: String,
    val holderParticipantId: Int?,
    val cols: Int,
    val rows: Int,
    val heldSinceUnixMs: Long,
    val label: String,
    val platform: String,
    val ip: String,
    val holderAway: Boolean = false,
)
