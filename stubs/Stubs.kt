// Stands in for nothing itself: the tests' handle on the stand-ins. It starts the stand-in server
// once per JVM, registers the keystore stand-in, and reaches the server's state through its
// `_stubs/...` paths, which works from any class loader (Robolectric loads tests in its own).
package com.torrorio.vyre.stubs

import com.torrorio.vyre.auth.TokenPair
import java.io.File
import java.net.BindException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object Stubs {

    private const val STARTED = "vyre.stubs.started"
    private val http by lazy { OkHttpClient.Builder().followRedirects(false).build() }

    /**
     * Serves the stand-in on 127.0.0.1:443 unless this JVM already does (the guard is a system
     * property, seen by every class loader), and registers the keystore stand-in. The TLS files
     * come from -Dvyre.stubs.dir, by default target/stubs (made by stubs/tls.sh).
     */
    fun start() {
        synchronized(System.getProperties()) {
            if (System.getProperty(STARTED) == null) {
                try {
                    StubServer(File(System.getProperty("vyre.stubs.dir") ?: "target/stubs")).start()
                } catch (e: BindException) {
                    // Another class loader or process serves it already.
                    if (e.message?.contains("in use") != true) throw e
                }
                System.setProperty(STARTED, "true")
            }
        }
        AndroidKeyStoreStub.register()
    }

    /** Back to the seed data: one online host computer, no viewers, tabs, PIN or tokens. */
    fun reset() = control("reset")

    /** A token pair for the user, as a sign-in would store it. */
    fun issueTokens(): TokenPair = control("tokens").let { TokenPair(it.text("accessToken"), it.text("refreshToken")) }

    /** Every access token issued so far is answered 401 from now on. */
    fun expireAccessTokens() = control("expire-tokens")

    /** Every refresh token issued so far is refused. */
    fun revokeRefreshTokens() = control("revoke-refresh")

    /** Sets (or with null removes) the account PIN and clears the wrong-PIN count. */
    fun setPin(pin: String?) = control("pin", "pin" to pin)

    /** Takes the host computer offline or online (DeviceOffline / DeviceOnline on the hub). */
    fun setHostOnline(online: Boolean) = control("host", "online" to online)

    /** The shells the host advertises as (id, name); null advertises none. */
    fun setHostShells(shells: List<Pair<String, String>>?) = control(
        "host",
        "shells" to shells?.let { list -> JsonArray(list.map { (id, name) -> obj("id" to id, "name" to name) }) },
    )

    /** A tab the host runs, as if made from the app; returns its id. */
    fun addSession(title: String, shell: String = "bash", startupCommand: String = ""): String =
        control("session", "title" to title, "shell" to shell, "startupCommand" to startupCommand).text("id")

    /** A notification the service creates (NotificationCreated on the hub); returns its id. */
    fun addNotification(title: String, detail: String? = null): String =
        control("notification", "title" to title, "detail" to detail).text("id")

    /** A saved command made elsewhere (SavedCommandsChanged on the hub); returns its id. */
    fun addSavedCommand(label: String, commandText: String): String =
        control("saved-command", "label" to label, "commandText" to commandText).text("id")

    /** Puts [version] on the update feed; with [corrupt] the file does not match its checksum. */
    fun publishRelease(version: String, corrupt: Boolean = false) =
        control("release", "version" to version, "corrupt" to corrupt)

    /** The next [method] request whose path starts with [path] is answered [status] with [error]. */
    fun failNext(method: String, path: String, status: Int = 500, error: String = "The service failed.") =
        control("fail", "method" to method, "path" to path, "status" to status, "error" to error)

    /** Closes every terminal relay socket, as a relay restart does. */
    fun dropRelaySockets() = control("drop-sockets")

    /** The host's own keyboard takes the hold of a tab. */
    fun holdAtHost(sessionId: String) = control("host-hold", "sessionId" to sessionId)

    /** devices (hostDevices, viewers), sessions, notifications, savedCommands, pinIsSet and hubClients. */
    fun state(): JsonObject = control("state")

    /** GETs [url] as a browser would and returns where it redirects to (its Location). */
    fun follow(url: String): String = http.newCall(Request.Builder().url(url).build()).execute().use {
        checkNotNull(it.header("Location")) { "No redirect from $url (HTTP ${it.code})" }
    }

    private fun control(name: String, vararg fields: Pair<String, Any?>): JsonObject {
        val request = Request.Builder().url("https://localhost/_stubs/$name")
            .post(obj(*fields).toString().toRequestBody("application/json".toMediaType()))
            .build()
        return http.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            check(response.isSuccessful) { "Stand-in control $name failed: HTTP ${response.code} $body" }
            if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject
        }
    }

    private fun obj(vararg fields: Pair<String, Any?>) = buildJsonObject {
        for ((key, value) in fields) {
            put(
                key,
                when (value) {
                    null -> JsonNull
                    is JsonElement -> value
                    is Boolean -> JsonPrimitive(value)
                    is Number -> JsonPrimitive(value)
                    else -> JsonPrimitive(value.toString())
                },
            )
        }
    }

    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content
}
