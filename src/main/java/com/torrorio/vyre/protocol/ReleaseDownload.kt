/*
 * Describes a downloadable release by version, URL, SHA-256 digest string and size in bytes.
 */
package com.torrorio.vyre.protocol

data class ReleaseDownload(
    val version: String,
    val url: String,
    val sha256: String,
    val sizeBytes: Long,
)
