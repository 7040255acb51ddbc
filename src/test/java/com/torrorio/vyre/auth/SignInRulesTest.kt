/*
 * Checks the pure sign-in rules with no Android runtime. OAuthRedirect decides whether a URI is
 * the app's callback and turns it into a RedirectOutcome. Pkce makes code verifiers and their S256
 * challenges, and JwtClaims reads claims from a token's payload segment. The shared callback and
 * pending request feed the redirect tests, and only a state of "s1" lets a code through.
 */
package com.torrorio.vyre.auth

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules under sign-in: redirect matching and resolution, PKCE, the JWT claims read. */
class SignInRulesTest {

    private val callback = "https://app.example/oauth/android/callback"
    /**
     * A pending authorization whose state "s1" is the value a redirect must echo back to yield a
     * code.
     */
    private val pending = PendingAuthorization(state = "s1", codeVerifier = "v")

    @Test
    fun onlyTheCallbackUriCountsAsARedirect() {
        // The callback may carry a query or a fragment, but a longer path, a trailing slash,
        // another host or plain http is rejected.
        assertTrue(OAuthRedirect.isRedirect(callback))
        assertTrue(OAuthRedirect.isRedirect("$callback?code=c&state=s1"))
        assertTrue(OAuthRedirect.isRedirect("$callback#frag"))
        assertFalse(OAuthRedirect.isRedirect("$callback-extra?code=c"))
        assertFalse(OAuthRedirect.isRedirect("$callback/"))
        assertFalse(OAuthRedirect.isRedirect("https://app.example.evil/oauth/android/callback?code=c"))
        assertFalse(OAuthRedirect.isRedirect("http://app.example/oauth/android/callback?code=c"))
    }

    @Test
    fun resolveGivesEachOutcome() {
        // The query is form-decoded, so "c+1" becomes "c 1", and the fragment after '#' is
        // ignored.
        assertEquals(RedirectOutcome.Code("c 1"), OAuthRedirect.resolve("$callback?code=c+1&state=s1#x=y", pending))
        // An error is reported as Denied before any state check, even with no pending request
        // (null).
        assertEquals(
            RedirectOutcome.Denied("access_denied", "No thanks"),
            OAuthRedirect.resolve("$callback?error=access_denied&error_description=No%20thanks", null),
        )
        assertEquals(RedirectOutcome.Denied("server_error", null), OAuthRedirect.resolve("$callback?error=server_error", pending))
        // A code with nothing pending gives NoPendingRequest instead of a state comparison.
        assertEquals(RedirectOutcome.NoPendingRequest, OAuthRedirect.resolve("$callback?code=c&state=s1", null))
        assertEquals(RedirectOutcome.StateMismatch("forged"), OAuthRedirect.resolve("$callback?code=c&state=forged", pending))
        // A missing state counts as a mismatch that carries null.
        assertEquals(RedirectOutcome.StateMismatch(null), OAuthRedirect.resolve("$callback?code=c", pending))
        assertEquals(RedirectOutcome.Malformed, OAuthRedirect.resolve("$callback?state=s1", pending))
        // Parameters that sit only in the fragment are not read, so no code is found and the
        // redirect is Malformed.
        assertEquals(RedirectOutcome.Malformed, OAuthRedirect.resolve("$callback#code=c&state=s1", pending))
    }

    @Test
    fun pkceChallengeIsTheS256OfTheVerifier() {
        // RFC 7636, appendix B.
        assertEquals(
            "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
            Pkce.deriveCodeChallengeS256("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk"),
        )
        val verifier = Pkce.generateCodeVerifier()
        // A verifier is 43 characters from the URL-safe alphabet with no padding, and two calls
        // differ.
        assertTrue(verifier, verifier.matches(Regex("[A-Za-z0-9_-]{43}")))
        assertFalse(verifier == Pkce.generateCodeVerifier())
    }

    @Test
    fun jwtClaimsReadTheUnpaddedPayload() {
        // Builds a token from a fixed header, the payload encoded URL-safe without padding, and a
        // dummy signature segment.
        fun jwt(payload: String) =
            "eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".sig"
        // 34 and 23 payload bytes: segments that lack "==" and "=".
        val token = jwt("""{"sub":"u-12","mfa_verified":true}""")
        assertEquals("u-12", JwtClaims.subject(token))
        assertTrue(JwtClaims.isMfaVerified(token))
        // The string "true" counts as verified too, and dropping the signature segment still
        // leaves a payload that JwtClaims can read.
        assertTrue(JwtClaims.isMfaVerified(jwt("""{"mfa_verified":"true"}""").substringBeforeLast('.')))
        assertFalse(JwtClaims.isMfaVerified(jwt("""{"mfa_verified":false}""")))
        assertFalse(JwtClaims.isMfaVerified(jwt("""{"sub":"u-2"}""")))
        // An empty payload object yields a null subject.
        assertNull(JwtClaims.subject(jwt("{}")))
    }
}
