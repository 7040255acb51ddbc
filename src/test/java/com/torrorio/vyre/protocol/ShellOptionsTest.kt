/*
 * Checks shellOptionsFor and effectiveShellId using host records built by one helper. The first
 * test feeds in advertised, missing and unusable shell lists and compares the options that come
 * back. The second test checks which requested ids effectiveShellId keeps against a two-shell
 * list.
 */
package com.torrorio.vyre.protocol

import org.junit.Assert.assertEquals
import org.junit.Test

/** The new-tab shell picker: advertised shells or the fallback, the custom entry, the snap. */
class ShellOptionsTest {

    private fun host(platform: String, shells: List<ShellOptionDto>?) =
        HostDeviceDto("h", "Host", platform, 4, "2026-01-01T00:00:00Z", null, true, "", shells)

    @Test
    fun advertisedShellsOrTheFallbackThenTheCustomEntry() {
        // The entry with a blank id is dropped and bash is kept, and the custom "Other" entry is
        // appended last.
        val linux = shellOptionsFor(host("Linux", listOf(ShellOptionDto("bash", "Bash"), ShellOptionDto(" ", "Blank"))))
        assertEquals(listOf(ShellOption("bash", "Bash"), ShellOption("custom", "Other")), linux)
        val fallback = listOf("powershell", "pwsh", "cmd", "custom")
        // A Windows host with no shells and a Linux host whose only shell has an empty label both
        // get the same four-id fallback.
        assertEquals(fallback, shellOptionsFor(host("Windows", null)).map { it.id })
        assertEquals(fallback, shellOptionsFor(host("Linux", listOf(ShellOptionDto("zsh", "")))).map { it.id })
        // With no host at all, the custom entry's label carries an example.
        assertEquals("Other (e.g. wsl:Ubuntu)", shellOptionsFor(null).last().label)
    }

    @Test
    fun aShellTheDeviceDoesNotListSnapsToItsFirst() {
        val options = shellOptionsFor(host("Linux", listOf(ShellOptionDto("bash", "Bash"), ShellOptionDto("zsh", "Zsh"))))
        assertEquals("zsh", effectiveShellId("zsh", options))
        assertEquals("custom", effectiveShellId("custom", options))
        // Neither pwsh nor the empty id is listed, so both snap to bash, the first option. The
        // custom id is kept.
        assertEquals("bash", effectiveShellId("pwsh", options))
        assertEquals("bash", effectiveShellId("", options))
    }
}
