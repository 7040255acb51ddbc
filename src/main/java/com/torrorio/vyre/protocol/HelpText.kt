package com.torrorio.vyre.protocol

/** A piece of help copy that varies by platform. */
data class HelpText(
    val web: String,
    val desktop: String,
    val android: String? = null,
) {
    /** What an Android viewer should read: falls back to web copy. */
    val forAndroid: String get() = android ?: web
}
