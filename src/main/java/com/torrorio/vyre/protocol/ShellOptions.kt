package com.torrorio.vyre.protocol

/**
 * Synthetic shell-picker id meaning "enter a custom shell command" (e.g.
 * `wsl:Ubuntu`).
 */
const val CUSTOM_SHELL_ID = "custom"

/** The fallback shell list when the host doesn't advertise one. */
private val WINDOWS_FALLBACK = listOf(
    ShellOption("powershell", "Windows PowerShell"),
    ShellOption("pwsh", "PowerShell 7"),
    ShellOption("cmd", "Command Prompt"),
)

/**
 * The shell choices for [device].
 *
 * Built from the non-blank [HostDeviceDto.shells] the host advertised (the Windows
 * triple [WINDOWS_FALLBACK] when none was advertised), followed by a custom
 * "Other" entry. A null [device] falls back to the Windows set.
 */
fun shellOptionsFor(device: HostDeviceDto?): List<ShellOption> {
    // A null device yields an empty list here, and entries with a blank id or name are dropped.
    val advertised = device?.shells
        .orEmpty()
        .filter { it.id.isNotBlank() && it.name.isNotBlank() }
        .map { ShellOption(it.id, it.name) }
    // The fallback also applies when every advertised entry was blank.
    val options = advertised.ifEmpty { WINDOWS_FALLBACK }
    // Wording follows the platform; an unknown device reads like the Windows host
    // we fall back for.
    val otherName = if (device == null || device.platform == "Windows") {
        "Other (e.g. wsl:Ubuntu)"
    } else {
        "Other"
    }
    // The custom entry is always appended last, so this list is never empty and effectiveShellId's
    // first() has a value.
    return options + ShellOption(CUSTOM_SHELL_ID, otherName)
}

/**
 * Resolves the shell id to send in create-tab. A previously-selected shell the
 * current device doesn't list snaps to the first option rather than sending an
 * unknown value.
 */
fun effectiveShellId(selected: String, options: List<ShellOption>): String =
    if (options.any { it.id == selected }) selected else options.first().id
