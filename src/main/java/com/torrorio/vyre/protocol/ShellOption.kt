package com.torrorio.vyre.protocol

/**
 * One entry of the new-tab shell picker: the [id] sent to the host and the [label] shown.
 */
data class ShellOption(val id: String, val label: String)
