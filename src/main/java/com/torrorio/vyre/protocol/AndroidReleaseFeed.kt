package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

/** Android release metadata: version, APK file name, SHA-256 and size. */
@Serializable
data class AndroidReleaseFeed(
    val version: String,
    val fileName: String,
    val sha256: String,
    val size: Long,
)
