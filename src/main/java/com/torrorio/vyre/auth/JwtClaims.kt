package com.torrorio.vyre.auth

import java.util.Base64

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads claims out of a JWT WITHOUT verifying the signature.
 */
object JwtClaims {

    private val json = Json { ignoreUnknownKeys = true }
    private val base64UrlDecoder = Base64.getUrlDecoder()

    /**
     * Parses the PAYLOAD segment (second of the dot-separated
     * base64url segments) into a JSON object. The header and
     * signature segments are neither read nor checked.
     *
     * @throws IllegalArgumentException if [jwt] has no payload
     *   segment, or the segment is not valid base64url.
     * @throws kotlinx.serialization.SerializationException if the
     *   decoded payload is not valid JSON.
     */
    fun parse(jwt: String): JsonObject {
        // Only index 1 is read, so "h.p" without a signature still parses, while a string with no
        // dot throws. An empty payload decodes to no bytes and then fails as JSON.
        val payloadSegment = jwt.split(".").getOrNull(1)
            ?: throw IllegalArgumentException("Not a JWT: missing payload segment")
        val padded = padBase64Url(payloadSegment)
        val decoded = base64UrlDecoder.decode(padded)
        // A payload that is valid JSON but not an object, such as an array, fails this cast with
        // ClassCastException.
        return json.parseToJsonElement(String(decoded, Charsets.UTF_8)) as JsonObject
    }

    /** `true` only when the payload's `mfa_verified` claim is exactly `"true"`. */
    fun isMfaVerified(jwt: String): Boolean =
        parse(jwt)["mfa_verified"]?.jsonPrimitive?.content == "true"

    /** The `sub` (user id) claim, if present. */
    fun subject(jwt: String): String? =
        parse(jwt)["sub"]?.jsonPrimitive?.content

    // JWT segments are base64url without padding; restore the '=' quantum
    // before decoding.
    private fun padBase64Url(segment: String): String {
        // Example: 22 chars leaves remainder 2, so "==" is appended; 23 chars gets "=". Remainder
        // 1 is never valid base64, and the decoder throws.
        val remainder = segment.length % 4
        if (remainder == 0) return segment
        return segment + "=".repeat(4 - remainder)
    }
}
