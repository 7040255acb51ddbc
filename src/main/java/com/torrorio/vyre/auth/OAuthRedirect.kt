package com.torrorio.vyre.auth

import java.net.URLDecoder

/**
 * Interprets the OAuth redirect after the user authorizes (or denies)
 * the prompt: pure string parsing, no `android.net.Uri`, so it is
 * unit-testable on a bare JVM.
 *
 * Matching the redirect URI is deliberately STRICTER than a prefix
 * check: a prefix check would also admit a lookalike such as
 * `https://app.example/oauth/android/callback-extra`. `?`, `#`, and
 * the end of the string are the only boundaries accepted here.
 */
object OAuthRedirect {

    fun isRedirect(url: String): Boolean {
        // Comparison is exact and case-sensitive: "...callback?code=x" matches, but "...callback/"
        // does not.
        val withoutFragment = url.substringBefore('#')
        val withoutQuery = withoutFragment.substringBefore('?')
        return withoutQuery == "https://app.example/oauth/android/callback"
    }

    fun resolve(url: String, pending: PendingAuthorization?): RedirectOutcome {
        val query = parseQuery(url)

        // Checked first, so a denial is reported even without a code, a pending request or a
        // matching state.
        query["error"]?.let { errorCode ->
            return RedirectOutcome.Denied(errorCode, query["error_description"])
        }

        // A missing code is reported before the pending check, so a broken URL reads as Malformed
        // whatever is stored.
        val code = query["code"] ?: return RedirectOutcome.Malformed

        if (pending == null) return RedirectOutcome.NoPendingRequest

        val returnedState = query["state"]
        // pending.state is non-null, so an absent state always mismatches and yields
        // StateMismatch(null).
        if (returnedState != pending.state) {
            return RedirectOutcome.StateMismatch(returnedState)
        }

        return RedirectOutcome.Code(code)
    }

    // A '#' fragment is not part of the query string; cut it off before
    // splitting params so a fragment's own '&'/'=' can't corrupt the
    // last param's value.
    private fun parseQuery(url: String): Map<String, String> {
        val queryAndFragment = url.substringAfter('?', missingDelimiterValue = "")
        val queryString = queryAndFragment.substringBefore('#')
        if (queryString.isEmpty()) return emptyMap()

        // associate keeps the last value for a repeated key, and a pair with no '=' maps to "".
        return queryString.split('&')
            .filter { it.isNotEmpty() }
            .associate { pair ->
                val rawKey = pair.substringBefore('=')
                val rawValue = pair.substringAfter('=', missingDelimiterValue = "")
                // URLDecoder turns '+' into a space and throws IllegalArgumentException on a bad
                // %-escape.
                URLDecoder.decode(rawKey, "UTF-8") to URLDecoder.decode(rawValue, "UTF-8")
            }
    }
}
