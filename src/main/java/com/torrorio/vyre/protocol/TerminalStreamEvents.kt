package com.torrorio.vyre.protocol

/**
 * Only onOutput and onStatusChange must be implemented; every other callback has a default.
 */
interface TerminalStreamEvents {
    /**
     * Unless overridden, a snapshot is handled exactly like ordinary output.
     */
    fun onSnapshot(bytes: ByteArray) = onOutput(bytes)
    fun onOutput(bytes: ByteArray)

    /** Hold/claim state for the attached session. [isHolder] = this client holds
     * the input lease right now. */
    fun onHoldChange(isHolder: Boolean, state: HoldStateDto?) {
    }

    /** Our input claim was denied. */
    fun onClaimFailed(message: String) {}

    fun onStatusChange(status: StreamStatus)

    /** A notice or error for the stream. */
    fun onError(message: String) {}

    /**
     * Frames were dropped; by default this is reported through [onError].
     */
    fun onFrameDropped(message: String, detail: String) = onError(message)

    /** Claim pending state for the attached session. */
    fun onClaimPendingChange(pending: Boolean) {}
}
