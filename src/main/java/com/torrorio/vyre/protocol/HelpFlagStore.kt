package com.torrorio.vyre.protocol

/** A persistence boundary for the Help flags. */
interface HelpFlagStore {
    /**
     * HelpPreferences calls this once per flag when it is constructed.
     */
    fun read(key: String): Boolean
    fun write(key: String, on: Boolean)
}
