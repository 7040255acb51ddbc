// Stands in for the services the app talks to: the auth server (auth.example), the Torrorio core
// API (core.example), the Vyre API (api.service.example) and the update feed with its downloads
// (updates.service.example, updates.example). One in-memory HTTPS server on 127.0.0.1:443 answers
// for every name in stubs/hosts and routes by path, since the services' paths do not collide.
package com.torrorio.vyre.stubs

import com.torrorio.vyre.crypto.CryptoService
import com.torrorio.vyre.protocol.AccountPinStatusDto
import com.torrorio.vyre.protocol.AndroidReleaseFeed
import com.torrorio.vyre.protocol.ChangePinRequest
import com.torrorio.vyre.protocol.CreateKeyWrapRequest
import com.torrorio.vyre.protocol.CreateTerminalSessionRequest
import com.torrorio.vyre.protocol.DeviceListDto
import com.torrorio.vyre.protocol.HostDeviceDto
import com.torrorio.vyre.protocol.KeyWrapDto
import com.torrorio.vyre.protocol.LockoutBody
import com.torrorio.vyre.protocol.NotificationDto
import com.torrorio.vyre.protocol.RecoveryGrantDto
import com.torrorio.vyre.protocol.RefreshRequestDto
import com.torrorio.vyre.protocol.RefreshResponseDto
import com.torrorio.vyre.protocol.RegisterDeviceRequest
import com.torrorio.vyre.protocol.RenameTerminalSessionRequest
import com.torrorio.vyre.protocol.SavedCommandChangeDto
import com.torrorio.vyre.protocol.SavedCommandDto
import com.torrorio.vyre.protocol.SavedCommandRequest
import com.torrorio.vyre.protocol.SetPinRequest
import com.torrorio.vyre.protocol.ShellOptionDto
import com.torrorio.vyre.protocol.TabCreationParams
import com.torrorio.vyre.protocol.TerminalSessionDto
import com.torrorio.vyre.protocol.TokenResponseDto
import com.torrorio.vyre.protocol.VerifyPinRequest
import com.torrorio.vyre.protocol.ViewerDto
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * The services' state and REST endpoints. This object is the one lock over all of it, the hub's
 * and the host computer's included. Tests reach it through the `_stubs/...` paths ([Stubs]).
 */
class StubServer(private val tlsDir: File) : Dispatcher() {

    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    val random = SecureRandom()
    val hub = StubHub(this)
    val host = HostComputer(this)
    private val web = MockWebServer()
    private val signingKey = ByteArray(32).also(random::nextBytes)

    /** The account's recovery key pair, kept by the core API and granted to the user's viewers. */
    val recovery = CryptoService.generateKeyPair()
    val userId = "user-1"

    private class Grant(val clientId: String, val redirectUri: String, val challenge: String)
    private class Failure(val method: String, val path: String, val status: Int, val message: String)

    /** A release on the feed; its file differs from what the feed says when [corrupt]. */
    class Release(version: String, corrupt: Boolean) {
        val bytes = "Vyre $version stand-in package\n".repeat(8192).toByteArray()
        val feed = AndroidReleaseFeed(version, "vyre-$version.apk", sha256Hex(bytes), bytes.size.toLong())
        val served = if (corrupt) bytes.copyOf().also { it[0] = (it[0] + 1).toByte() } else bytes
    }

    private val codes = HashMap<String, Grant>()
    private val accessTokens = HashMap<String, Long>()
    private val refreshTokens = HashSet<String>()
    private val failures = ArrayList<Failure>()
    private var pin: String? = null
    private var wrongPins = 0
    private var lockedUntil = 0L
    val hostDevices = ArrayList<HostDeviceDto>()
    val viewers = ArrayList<ViewerDto>()
    val sessions = LinkedHashMap<String, TerminalSessionDto>()
    private val wraps = HashMap<String, MutableList<KeyWrapDto>>()
    private val notifications = ArrayList<NotificationDto>()
    private val commands = ArrayList<SavedCommandDto>()
    private var release = Release("0.0.1", corrupt = false)

    init {
        reset()
    }

    /** Serves TLS with tlsDir/server.p12 on 127.0.0.1:443, pinging hub and relay sockets. */
    fun start() {
        val keys = KeyStore.getInstance("PKCS12")
        File(tlsDir, "server.p12").inputStream().use { keys.load(it, PASSWORD) }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, PASSWORD) }
        // Conscrypt's TLS in a Robolectric sandbox (it is put first there), else the JDK's.
        val tls = SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
        web.useHttps(tls.socketFactory, false)
        web.protocols = listOf(Protocol.HTTP_1_1)
        web.dispatcher = this
        web.start(InetAddress.getByName("127.0.0.1"), 443)
        Executors.newSingleThreadScheduledExecutor { Thread(it, "vyre-stubs-ping").apply { isDaemon = true } }
            .scheduleAtFixedRate({ synchronized(this) { hub.ping(); host.ping() } }, 10, 10, TimeUnit.SECONDS)
    }

    /** Back to the seed: the host computer, a feed release older than any app, nothing else. */
    @Synchronized
    fun reset() {
        listOf(codes, accessTokens, wraps, sessions).forEach { it.clear() }
        listOf(refreshTokens, failures, viewers, notifications, commands, hostDevices).forEach { it.clear() }
        pin = null
        wrongPins = 0
        lockedUntil = 0L
        release = Release("0.0.1", corrupt = false)
        hostDevices += host.reset()
        hub.reset()
    }

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val call = Call(request)
        try {
            route(call)
        } catch (e: Exception) {
            error(400, e.message ?: "Bad request")
        }
    }

    /** One request: its method, path segments (no leading slash) and body. */
    class Call(request: RecordedRequest) {
        val method = request.method ?: "GET"
        val url = requireNotNull(request.requestUrl)
        val segments = url.pathSegments.filter { it.isNotEmpty() }
        val path = segments.joinToString("/")
        val body = request.body.readUtf8()
        val authorization: String? = request.getHeader("Authorization")

        /** The `*` segments of [pattern] when this call matches it, else null. */
        fun on(method: String, pattern: String): List<String>? {
            val parts = pattern.split('/')
            if (method != this.method || parts.size != segments.size) return null
            if (parts.indices.any { parts[it] != "*" && parts[it] != segments[it] }) return null
            return parts.indices.filter { parts[it] == "*" }.map { segments[it] }
        }

        fun form(): Map<String, String> = body.split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }

    private inline fun <reified T> Call.read(): T = json.decodeFromString(body)

    private fun route(c: Call): MockResponse {
        if (c.path.startsWith("_stubs/")) return control(c, c.path.removePrefix("_stubs/"))
        failures.firstOrNull { it.method == c.method && c.path.startsWith(it.path) }?.let {
            failures.remove(it)
            return error(it.status, it.message)
        }
        c.on("GET", "oauth/authorize")?.let { return authorize(c) }
        c.on("POST", "oauth/token")?.let { return token(c.form()) }
        c.on("POST", "api/auth/refresh")?.let { return refresh(c.read()) }
        c.on("GET", "api/releases/android")?.let { return ok(release.feed) }
        c.on("GET", "*")?.let { (name) ->
            if (name == release.feed.fileName) {
                return MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(Buffer().write(release.served))
                    // At a network's pace rather than at once, so the download's progress shows.
                    .throttleBody(32 * 1024L, 100, TimeUnit.MILLISECONDS)
            }
        }
        // Everything else wants a live access token, as a bearer or (sockets) in the query.
        val token = c.authorization?.removePrefix("Bearer ") ?: c.url.queryParameter("access_token")
        if ((token?.let { accessTokens[it] } ?: 0L) <= System.currentTimeMillis()) {
            return error(401, "Your session has expired.").setHeader("WWW-Authenticate", "Bearer")
        }
        return core(c) ?: hub.route(c) ?: host.route(c) ?: devices(c) ?: terminals(c) ?: pins(c)
            ?: notes(c) ?: savedCommands(c) ?: error(404, "Not found")
    }

    // ─────────── OAuth (auth.example), the core API (core.example) ───────────

    /** Approves at once: back to the request's redirect URI with a one-time code and the state. */
    private fun authorize(c: Call): MockResponse {
        val q = c.url
        val redirect = q.queryParameter("redirect_uri") ?: return error(400, "redirect_uri is missing")
        val answer = if (q.queryParameter("response_type") != "code" || q.queryParameter("client_id") == null ||
            q.queryParameter("code_challenge_method") != "S256" || q.queryParameter("code_challenge") == null
        ) {
            mapOf("error" to "invalid_request", "error_description" to "A code request with a PKCE S256 challenge")
        } else {
            val code = newToken()
            codes[code] = Grant(q.queryParameter("client_id")!!, redirect, q.queryParameter("code_challenge")!!)
            mapOf("code" to code)
        }
        // When the request carries no state, this still sends back an empty state= parameter,
        // unlike the OAuth 2.0 authorization response, which includes state only when the client
        // sent one.
        val query = (answer + ("state" to (q.queryParameter("state") ?: ""))).entries
            .joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        return MockResponse().setResponseCode(302)
            .setHeader("Location", redirect + (if ('?' in redirect) "&" else "?") + query)
    }

    /** The code exchange: the code once, for its client and redirect URI, with the PKCE verifier. */
    private fun token(form: Map<String, String>): MockResponse {
        val grant = codes.remove(form["code"] ?: "")
        val verifier = form["code_verifier"] ?: ""
        val challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        if (form["grant_type"] != "authorization_code" || grant == null || grant.clientId != form["client_id"] ||
            grant.redirectUri != form["redirect_uri"] || grant.challenge != challenge
        ) {
            return MockResponse().setResponseCode(400).setHeader("Content-Type", "application/json")
                .setBody("""{"error":"invalid_grant","error_description":"The code or its verifier is not valid"}""")
        }
        val (access, refresh) = issueTokens()
        return ok(TokenResponseDto(access_token = access, refresh_token = refresh))
    }

    /** A new pair for the user: the access token a JWT (HS256) with sub, mfa_verified and exp. */
    @Synchronized
    fun issueTokens(): Pair<String, String> {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val exp = System.currentTimeMillis() / 1000 + ACCESS_TOKEN_SECONDS
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = buildJsonObject {
            put("sub", userId)
            put("mfa_verified", true)
            put("exp", exp)
            put("jti", UUID.randomUUID().toString())
        }
        val payload = encoder.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signingKey, "HmacSHA256")) }
        val access = "$header.$payload." + encoder.encodeToString(mac.doFinal("$header.$payload".toByteArray()))
        accessTokens[access] = exp * 1000
        return access to newToken().also { refreshTokens += it }
    }

    /** Refresh tokens are single-use: each refresh hands out a new pair. */
    private fun refresh(req: RefreshRequestDto): MockResponse {
        if (!refreshTokens.remove(req.refreshToken)) return error(401, "The refresh token is not valid.")
        val (access, refresh) = issueTokens()
        return ok(RefreshResponseDto(access, refresh))
    }

    private fun core(c: Call): MockResponse? {
        c.on("POST", "api/recovery/grant")?.let {
            return ok(RecoveryGrantDto(b64(recovery.privateKey), b64(recovery.publicKey)))
        }
        return null
    }

    // ─────────── the Vyre API (api.service.example) ───────────

    private fun devices(c: Call): MockResponse? {
        c.on("POST", "api/devices/viewer")?.let {
            val req = c.read<RegisterDeviceRequest>()
            // The same key registering again is the same viewer.
            val existing = viewers.indexOfFirst { it.devicePublicKey == req.devicePublicKey }
            val viewer = ViewerDto(
                viewers.getOrNull(existing)?.id ?: UUID.randomUUID().toString(), req.name,
                req.platform ?: "Android", viewers.getOrNull(existing)?.createdAt ?: now(), now(), req.devicePublicKey,
            )
            if (existing >= 0) viewers[existing] = viewer else viewers += viewer
            return ok(viewer)
        }
        c.on("GET", "api/devices")?.let { return ok(DeviceListDto(hostDevices, viewers)) }
        c.on("DELETE", "api/devices/host/*")?.let { (id) ->
            if (!hostDevices.removeIf { it.id == id }) return error(404, "That host device is not registered.")
            return done()
        }
        c.on("DELETE", "api/devices/viewer/*")?.let { (id) ->
            if (!viewers.removeIf { it.id == id }) return error(404, "That viewer is not registered.")
            wraps.values.forEach { list -> list.removeIf { it.recipientId == id } }
            return done()
        }
        return null
    }

    private fun terminals(c: Call): MockResponse? {
        c.on("GET", "api/terminal-sessions")?.let { return ok(sessions.values.toList()) }
        c.on("POST", "api/terminal-sessions")?.let {
            return createSession(c.read()) ?: error(404, "That host device is not registered.")
        }
        c.on("GET", "api/terminal-sessions/key-wraps/*")?.let { (device) ->
            return ok(sessions.keys.filter { id -> wraps[id].orEmpty().any { it.recipientId == device } })
        }
        val session = c.segments.getOrNull(2)?.let { sessions[it] }
        if (c.path.startsWith("api/terminal-sessions/") && session == null) return error(404, "No such terminal.")
        c.on("POST", "api/terminal-sessions/*/close")?.let { (id) ->
            if (session!!.status == "Closed") return error(409, "This terminal is already closed.")
            sessions[id] = session.copy(status = "Closed", exitedAt = now())
            host.close(id)
            hub.send("SessionsChanged")
            return done()
        }
        c.on("PATCH", "api/terminal-sessions/*")?.let { (id) ->
            sessions[id] = session!!.copy(title = c.read<RenameTerminalSessionRequest>().title)
            hub.send("SessionsChanged")
            return done()
        }
        c.on("GET", "api/terminal-sessions/*/key-wraps/*")?.let { (id, recipient) ->
            val wrap = wraps[id].orEmpty().firstOrNull {
                if (recipient == "recovery") it.recipientType == "Recovery" else it.recipientId == recipient
            }
            return if (wrap == null) error(404, "No key wrap for that recipient.") else ok(wrap)
        }
        c.on("POST", "api/terminal-sessions/*/key-wraps")?.let { (id) ->
            addWrap(id, c.read())
            return done()
        }
        return null
    }

    /** Stores a new tab; the host computer takes it at once when online. Null: no such host. */
    fun createSession(req: CreateTerminalSessionRequest): MockResponse? {
        val device = hostDevices.firstOrNull { it.id == req.hostDeviceId } ?: return null
        val id = UUID.randomUUID().toString()
        sessions[id] = TerminalSessionDto(
            id, device.id, device.name, req.title, "Pending", now(), null, null, null, null,
            req.encryptedParamsBase64, req.encryptedParamsNonceBase64, req.encryptedParamsEphemeralPublicKey,
        )
        req.keyWraps.forEach { addWrap(id, it) }
        if (device.isOnline) sessions[id] = host.take(sessions.getValue(id))
        hub.send("SessionsChanged")
        return ok(sessions.getValue(id))
    }

    fun addWrap(sessionId: String, req: CreateKeyWrapRequest) {
        wraps.getOrPut(sessionId) { mutableListOf() } += KeyWrapDto(
            UUID.randomUUID().toString(), req.recipientType, req.recipientId, req.wrappedKeyBase64,
            req.ephemeralPublicKey, req.nonceBase64,
        )
    }

    private fun pins(c: Call): MockResponse? {
        c.on("GET", "api/account-pin/status")?.let { return ok(AccountPinStatusDto(pin != null)) }
        c.on("POST", "api/account-pin")?.let {
            if (pin != null) return error(409, "A PIN is already set.")
            pin = c.read<SetPinRequest>().pin
            return done()
        }
        c.on("POST", "api/account-pin/verify")?.let { return checkPin(c.read<VerifyPinRequest>().pin) ?: done() }
        c.on("PUT", "api/account-pin")?.let {
            val req = c.read<ChangePinRequest>()
            return checkPin(req.currentPin) ?: done().also { pin = req.newPin }
        }
        c.on("DELETE", "api/account-pin")?.let {
            return checkPin(c.read<VerifyPinRequest>().pin) ?: done().also { pin = null }
        }
        return null
    }

    /** Null when [given] is the PIN; wrong ones count up to a lockout of [LOCKOUT_SECONDS]. */
    private fun checkPin(given: String): MockResponse? {
        val wait = (lockedUntil - System.currentTimeMillis() + 999) / 1000
        if (wait > 0) return lockout(wait.toInt())
        if (pin == null) return error(404, "No PIN is set.")
        if (given == pin) {
            wrongPins = 0
            return null
        }
        if (++wrongPins < MAX_WRONG_PINS) return error(400, "Incorrect PIN.")
        wrongPins = 0
        lockedUntil = System.currentTimeMillis() + LOCKOUT_SECONDS * 1000L
        return lockout(LOCKOUT_SECONDS)
    }

    private fun lockout(seconds: Int) = ok(LockoutBody(seconds)).setResponseCode(429)

    private fun notes(c: Call): MockResponse? {
        c.on("GET", "api/notifications")?.let {
            return ok(notifications.take(c.url.queryParameter("take")?.toInt() ?: 50))
        }
        c.on("POST", "api/notifications/read-all")?.let {
            notifications.replaceAll { it.copy(readAt = it.readAt ?: now()) }
            return done()
        }
        c.on("POST", "api/notifications/*/read")?.let { (id) ->
            val i = notifications.indexOfFirst { it.id == id }
            if (i < 0) return error(404, "No such notification.")
            notifications[i] = notifications[i].copy(readAt = notifications[i].readAt ?: now())
            return done()
        }
        return null
    }

    /** Newest first, and announced on the hub. */
    fun addNotification(title: String, detail: String?, type: String): NotificationDto =
        NotificationDto(UUID.randomUUID().toString(), type, title, detail, null, null, now(), null).also {
            notifications.add(0, it)
            hub.send("NotificationCreated", json.encodeToJsonElement(it))
        }

    private fun savedCommands(c: Call): MockResponse? {
        c.on("GET", "api/saved-commands")?.let { return ok(commands) }
        c.on("POST", "api/saved-commands")?.let { return ok(saveCommand(null, c.read())!!) }
        c.on("PUT", "api/saved-commands/*")?.let { (id) ->
            return saveCommand(id, c.read())?.let { ok(it) } ?: error(404, "No such saved command.")
        }
        c.on("DELETE", "api/saved-commands/*")?.let { (id) ->
            val command = commands.firstOrNull { it.id == id } ?: return error(404, "No such saved command.")
            commands.remove(command)
            hub.send("SavedCommandsChanged", json.encodeToJsonElement(SavedCommandChangeDto("Deleted", command)))
            return done()
        }
        return null
    }

    /** Creates (no [id]) or replaces a saved command and announces it; null if [id] is unknown. */
    fun saveCommand(id: String?, req: SavedCommandRequest): SavedCommandDto? {
        val i = commands.indexOfFirst { it.id == id }
        if (id != null && i < 0) return null
        val command = SavedCommandDto(
            id ?: UUID.randomUUID().toString(), req.label, req.commandText,
            commands.getOrNull(i)?.createdAt ?: now(), now(),
        )
        if (i >= 0) commands[i] = command else commands += command
        val change = SavedCommandChangeDto(if (i >= 0) "Updated" else "Created", command)
        hub.send("SavedCommandsChanged", json.encodeToJsonElement(change))
        return command
    }

    // ─────────── the tests' handle on the state (see Stubs) ───────────

    private fun control(c: Call, name: String): MockResponse {
        val body = if (c.body.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(c.body).jsonObject
        fun text(key: String) = body[key]?.jsonPrimitive?.contentOrNull
        fun flag(key: String) = body[key]?.jsonPrimitive?.booleanOrNull
        return when (name) {
            "reset" -> done().also { reset() }
            "tokens" -> issueTokens().let { (access, refresh) ->
                ok(mapOf("accessToken" to access, "refreshToken" to refresh))
            }
            "expire-tokens" -> done().also { accessTokens.replaceAll { _, _ -> 0L } }
            "revoke-refresh" -> done().also { refreshTokens.clear() }
            "pin" -> done().also { pin = text("pin"); wrongPins = 0; lockedUntil = 0L }
            "host" -> {
                val shells = (body["shells"] as? JsonArray)
                    ?.let { json.decodeFromJsonElement<List<ShellOptionDto>>(it) }
                done().also { host.update(flag("online"), if ("shells" in body) shells else host.device.shells) }
            }
            "session" -> {
                val params = TabCreationParams(text("shell") ?: "bash", text("cwd") ?: "", text("startupCommand") ?: "")
                val sealed = CryptoService.wrapParams(json.encodeToString(params).toByteArray(), host.keys.publicKey)
                createSession(
                    CreateTerminalSessionRequest(
                        host.device.id, text("title") ?: "bash 1", b64(sealed.wrappedKey), b64(sealed.nonce),
                        sealed.ephemeralPublicKeyBase64,
                    ),
                ) ?: error(409, "The host computer is not registered.")
            }
            "notification" -> ok(addNotification(text("title") ?: "Notice", text("detail"), text("type") ?: "Info"))
            "saved-command" -> ok(saveCommand(null, SavedCommandRequest(text("label")!!, text("commandText")!!)))
            "release" -> done().also { release = Release(text("version") ?: "0.0.1", flag("corrupt") == true) }
            "fail" -> done().also {
                val status = body["status"]?.jsonPrimitive?.content?.toInt() ?: 500
                val message = text("error") ?: "The service failed."
                failures += Failure(text("method") ?: "GET", text("path")?.trimStart('/') ?: "", status, message)
            }
            "drop-sockets" -> done().also { host.dropSockets() }
            "host-hold" -> done().also { host.holdAtHost(text("sessionId") ?: "") }
            "state" -> ok(
                buildJsonObject {
                    put("devices", json.encodeToJsonElement(DeviceListDto(hostDevices, viewers)))
                    put("sessions", json.encodeToJsonElement(sessions.values.toList()))
                    put("notifications", json.encodeToJsonElement(notifications.toList()))
                    put("savedCommands", json.encodeToJsonElement(commands.toList()))
                    put("pinIsSet", pin != null)
                    put("hubClients", hub.connected)
                },
            )
            else -> error(404, "No such control: $name")
        }
    }

    // ─────────── helpers ───────────

    inline fun <reified T> ok(value: T): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(json.encodeToString(value))

    fun done() = MockResponse()

    /** An error in the `{error, code}` shape the app reads. */
    fun error(status: Int, message: String): MockResponse =
        ok(mapOf("error" to message)).setResponseCode(status)

    private fun newToken() =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))

    companion object {
        private val PASSWORD = "changeit".toCharArray()
        const val ACCESS_TOKEN_SECONDS = 3600L
        const val MAX_WRONG_PINS = 5
        const val LOCKOUT_SECONDS = 60

        fun now(): String = Instant.now().toString()
        fun b64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)
        fun unb64(text: String): ByteArray = Base64.getDecoder().decode(text)
        fun sha256Hex(bytes: ByteArray) =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
