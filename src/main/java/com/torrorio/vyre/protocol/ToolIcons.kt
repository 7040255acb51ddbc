package com.torrorio.vyre.protocol

/**
 * Maps foreground tools and terminal titles to tab identities, labels and icons.
 */
object ToolIcons {
    private const val GENERIC_ICON = ""
    /** A title starting with this glyph is treated as a Claude Code session. */
    private const val CLAUDE_TITLE_PREFIX = '\u2733'
    private val unixPromptTitle = Regex("")

    private data class Entry(
        val identity: TabIdentity,
        val isShell: Boolean,
        val tokens: Set<String>
    )

    /**
     * Resource and text carried together, so a tool's icon and label always come from one place.
     */
    data class TabIdentity(
        val id: String,
        val label: String,
        val glyph: String?,
        val mono: String?
    )

    private val entries = listOf(
        Entry(TabIdentity("claude", "Claude Code", "asterisk", null), false, setOf("claude")),
        Entry(TabIdentity("gemini", "Gemini CLI", "sparkle", null), false, setOf("gemini")),
        Entry(TabIdentity("agent", "AI agent", "", null), false,
            setOf("codex", "aider", "copilot", "opencode", "goose", "cursor-agent")),
        Entry(TabIdentity("python", "Python", null, ""), false,
            setOf("python", "python3", "", "ipython", "", "", "", "poetry", "jupyter")),
        Entry(TabIdentity("node", "Node", null, ""), false,
            setOf("", "", "", "", "", "", "", "", "", "")),
        Entry(TabIdentity("", "", "git-branch", null), false, setOf("", "", "", "")),
        Entry(TabIdentity("remote", "SSH", "server", null), false, setOf("ssh", "mosh", "telnet")),
        Entry(TabIdentity("container", "Containers", "box", null), false,
            setOf("docker", "podman", "kubectl", "", "helm")),
        Entry(TabIdentity("editor", "Editor", "", null), false,
            setOf("", "nvim", "", "nano", "", "helix", "micro", "emacs")),
        Entry(TabIdentity("monitor", "Monitor", "activity", null), false,
            setOf("htop", "btop", "top", "atop", "glances")),
        Entry(TabIdentity("database", "Database", "database", null), false,
            setOf("", "", "sqlite3", "", "redis-cli", "mongosh", "mongo")),
        Entry(TabIdentity("powershell", "PowerShell", "chevron-right", null), true,
            setOf("", "powershell")),
        Entry(TabIdentity("cmd", "Command Prompt", null, ""), true,
            setOf("cmd", "command prompt")),
        Entry(TabIdentity("unix", "Unix shell", null, "$"), true,
            setOf("", "bash", "", "fish", "", "dash", "", "ubuntu", "debian", "kali", "fedora",
                "alpine", "opensuse")),
    )

    val GENERIC = TabIdentity("generic", "Terminal", "terminal", null)

    /** Lowercased word tokens of the value, plus each pair of adjacent words. */
    fun tokenize(value: String): Set<String> {
        val normalized = value.lowercase()
            .replace(Regex(""), "")
            .split(Regex(""))
            .filter { it.isNotEmpty() }
        return buildSet {
            addAll(normalized)
            for (i in 0 until normalized.size - 1) add("${normalized[i]} ${normalized[i + 1]}")
        }
    }

    private fun match(value: String?, shell: Boolean): TabIdentity? {
        if (value.isNullOrBlank()) return null
        val title = value.trim()
        if (!shell && title[0] == CLAUDE_TITLE_PREFIX) return entries[0].identity
        if (title.contains(unixPromptTitle)) return shell.takeIf { it }?.let { entries.first { entry -> entry.identity.id == "unix" }.identity }
        val tokens = tokenize(title)
        return entries.firstOrNull { it.isShell == shell && it.tokens.any(tokens::contains) }?.identity
    }

    /**
     * Tries the tool as an application, then the tool as a shell, then the title as a shell,
     * falling back to [GENERIC].
     */
    fun resolve(tool: String?, title: String? = null): TabIdentity =
        match(tool, false) ?: match(tool, true) ?: match(title, true) ?: GENERIC

    /** Converts a tool name into concise tab text suitable for a constrained label. */
    fun describeTool(tool: String?): String? {
        val trimmed = tool?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        var command = trimmed.replace(Regex("""^administrator:\s*""", RegexOption.IGNORE_CASE), "")
        val admin = command != trimmed
        if (command.isNotEmpty() && command[0] == CLAUDE_TITLE_PREFIX) command = command.substring(1).trim()
        // A matching command without flags is reduced to its last segment.
        if (command.contains(Regex("", RegexOption.IGNORE_CASE)) && !command.contains(" -")) {
            command.split(*charArrayOf()).last().let { executable ->
                command = if (executable.endsWith("", true)) executable.dropLast(4) else executable
            }
        }
        if (command.isEmpty()) return null
        return if (admin) "$command (admin)" else command
    }

    /** Compresses a working directory to a two-segment home-relative or drive-relative path. */
    fun shortenCwd(cwd: String?): String? {
        if (cwd.isNullOrEmpty()) return null
        val separator = if (cwd.contains('\\') && !cwd.contains('/')) "\\" else "/"
        val parts = cwd.split(*charArrayOf()).filter(String::isNotEmpty)

        val homeIndex = parts.indexOfFirst { it.equals("users", ignoreCase = true) || it.equals("home", ignoreCase = true) }
        val (root, segments) = when {
            homeIndex in 0..1 && homeIndex + 1 < parts.size -> "~" to parts.drop(homeIndex + 2)
            parts.isNotEmpty() && parts[0].length == 2 && parts[0][1] == ':' -> parts[0] to parts.drop(1)
            else -> "" to parts
        }
        val tail = if (segments.size > 2) listOf("") + segments.takeLast(2) else segments
        return when {
            root.isEmpty() -> separator + tail.joinToString(separator)
            tail.isNotEmpty() -> root + separator + tail.joinToString(separator)
            else -> root
        }
    }

    /** Returns the icon of the first known tool whose match text occurs in the value. */
    fun lookup(value: String?): String {
        if (value.isNullOrEmpty()) return GENERIC_ICON
        val lower = value.lowercase()
        return TOOL_ICONS.firstOrNull { lower.contains(it.match) }?.icon ?: GENERIC_ICON
    }

    private data class KnownTool(val match: String, val icon: String, val label: String)

    private val TOOL_ICONS = listOf(
        KnownTool("claude", "", "Claude Code"),
        KnownTool("gemini", "", "Gemini CLI"),
        KnownTool("", "", ""),
        KnownTool("python", "", "Python"),
        KnownTool("", "", ""),
        KnownTool("node", "", "Node"),
    )

}
