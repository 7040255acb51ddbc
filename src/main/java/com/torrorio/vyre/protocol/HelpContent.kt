package com.torrorio.vyre.protocol

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Loads the shared Help content from the bundled help-content.json. */
object HelpContent {
    private const val RESOURCE = "/help-content.json"

    /** The parsed content, read once from the bundled JSON. */
    val current: HelpContentModel by lazy {
        // The leading slash resolves the path from the classpath root rather than relative to this
        // class's package.
        val stream = HelpContent::class.java.getResourceAsStream(RESOURCE)
            ?: error("help-content.json is missing from core-protocol's resources; run npm run gen:tokens in Vyre.Web.")
        // `use` closes the stream even if reading fails, and the bytes are decoded as UTF-8.
        parse(stream.use { it.readBytes().toString(Charsets.UTF_8) })
    }

    /**
     * Parses a content document. Throws on malformed JSON, a missing key, or a malformed help text.
     */
    fun parse(json: String): HelpContentModel {
        val root = Json.parseToJsonElement(json).jsonObject

        val welcomeObj = root.obj("welcome")
        // `int` throws if version is not an integer, such as 1.5 or "1".
        val version = root.getValue("version").jsonPrimitive.int
        val welcome = WelcomeContent(
            title = welcomeObj.string("title"),
            intro = welcomeObj.text("intro"),
            checklistTitle = welcomeObj.string("checklistTitle"),
            checklist = welcomeObj.array("checklist").map { entry ->
                val e = entry.jsonObject
                ChecklistEntry(id = e.string("id"), label = e.text("label"), hint = e.text("hint"))
            },
            dismiss = welcomeObj.string("dismiss"),
            reopenHint = welcomeObj.string("reopenHint"),
        )

        val sections = root.array("sections").map { section ->
            val s = section.jsonObject
            HelpSection(
                id = s.string("id"),
                title = s.string("title"),
                items = s.array("items").map { item(it.jsonObject) },
            )
        }

        val links = root.array("links").map { link(it.jsonObject) }

        return HelpContentModel(version, welcome, sections, links)
    }

    private fun item(item: JsonObject): HelpItem = HelpItem(
        id = item.string("id"),
        title = item.text("title"),
        body = item.array("body").map { it.text() },
        // `platforms` present = shown only on those platforms; absent (or not an array) = all.
        platforms = (item["platforms"] as? JsonArray)?.map { it.jsonPrimitive.content },
        link = (item["link"] as? JsonObject)?.let { link(it) },
    )

    private fun link(obj: JsonObject) = HelpLink(label = obj.string("label"), url = obj.string("url"))

    /** A per-platform text object or a plain string. */
    private fun JsonElement.text(): HelpText = when (this) {
        is JsonPrimitive -> HelpText(content, content)
        is JsonObject -> HelpText(
            web = this["web"]?.jsonPrimitive?.content
                ?: throw IllegalArgumentException("Per-platform help text needs web: $this"),
            desktop = this["desktop"]?.jsonPrimitive?.content
                ?: throw IllegalArgumentException("Per-platform help text needs desktop: $this"),
            android = this["android"]?.jsonPrimitive?.content,
        )
        else -> throw IllegalArgumentException("Help text must be a string or { web, desktop }: $this")
    }

    private fun JsonObject.obj(key: String) = getValue(key).jsonObject
    private fun JsonObject.array(key: String) = getValue(key).jsonArray
    /**
     * `getValue` throws NoSuchElementException for a missing key. A number primitive is kept as
     * its literal, so 3 becomes "3".
     */
    private fun JsonObject.string(key: String) = getValue(key).jsonPrimitive.content
    private fun JsonObject.text(key: String) = getValue(key).text()

    /**
     * Whether the Welcome tab shows on open: only for an unseen app, or for a seen app with no open
     * tab the user could return to; never once dismissed.
     */
    fun shouldShowWelcome(dismissed: Boolean, seen: Boolean, tabCount: Int): Boolean =
        !dismissed && (!seen || tabCount == 0)

    /**
     * The count shown on the Help button's browser-active badge: the viewers that are browsers
     * ([ViewerDto.platform] `web`) excluding this remote's own token ([myViewerId]), so a host's own
     * web client never counts against its own badge.
     */
    fun countBrowserViewers(viewers: List<ViewerDto>, myViewerId: String?): Int =
        viewers.count { it.id != myViewerId && it.platform.equals("web", ignoreCase = true) }
}
