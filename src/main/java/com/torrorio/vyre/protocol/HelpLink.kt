/*
 * Pairs a Help link's shown label with its target URL string.
 */
package com.torrorio.vyre.protocol

data class HelpLink(
    val label: String,
    val url: String,
)
