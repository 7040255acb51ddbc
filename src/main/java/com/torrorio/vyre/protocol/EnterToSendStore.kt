package com.torrorio.vyre.protocol

/**
 * Persistence for the same-device "Enter-to-send" chat setting.
 */
interface EnterToSendStore {
    /** The persisted "Enter sends on this device" preference. */
    fun load(): Boolean

    /** Persist the "Enter sends on this device" preference. */
    fun save(on: Boolean)
}
