package com.torrorio.vyre.auth

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

/**
 * RFC 7636 PKCE material for the authorization-code flow: a random
 * [generateCodeVerifier] and its SHA-256 [deriveCodeChallengeS256].
 */
object Pkce {

    private val secureRandom = SecureRandom()
    private val base64UrlNoPadding = Base64.getUrlEncoder().withoutPadding()

    /**
     * 32 random bytes from [SecureRandom], base64url-encoded without padding
     * (RFC 7636 requires 43-128 chars from the unreserved set
     * `[A-Za-z0-9-._~]`; 32 bytes -> 43 base64url chars, within spec).
     */
    fun generateCodeVerifier(): String {
        // 32 bytes are 256 bits, and 32 * 4 / 3 rounds up to 43 unpadded chars.
        val bytes = ByteArray(32)
        secureRandom.nextBytes(bytes)
        return base64UrlNoPadding.encodeToString(bytes)
    }

    /**
     * `base64url-unpadded(sha256(verifier bytes))`, computed over the token's
     * US-ASCII bytes (base64url encoding guarantees only ASCII anyway).
     */
    fun deriveCodeChallengeS256(codeVerifier: String): String {
        // A new instance per call, since a MessageDigest holds state and must not be shared across
        // threads.
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(codeVerifier.toByteArray(Charsets.US_ASCII))
        // SHA-256 gives 32 bytes, so the challenge is also 43 chars.
        return base64UrlNoPadding.encodeToString(hash)
    }
}
