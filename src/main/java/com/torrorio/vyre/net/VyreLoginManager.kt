/*
 * Runs an OAuth authorization-code sign-in with PKCE through AppAuth and turns the browser
 * redirect into stored tokens. buildAuthorizationIntent must run first: it saves the request's
 * state and code verifier in pendingStore, which both redirect handlers later load to match the
 * response and to supply the verifier. On a match, either handler calls exchange, which performs
 * the token request, saves the token pair to tokenStore and then clears the pending entry. dispose
 * releases the AuthorizationService once sign-in is finished.
 */
package com.torrorio.vyre.net

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.auth.JwtClaims
import com.torrorio.vyre.auth.OAuthRedirect
import com.torrorio.vyre.auth.PendingAuthorization
import com.torrorio.vyre.auth.PendingAuthorizationStore
import com.torrorio.vyre.auth.Pkce
import com.torrorio.vyre.auth.RedirectOutcome
import com.torrorio.vyre.auth.TokenPair

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

/**
 * Authorization-code + PKCE login. The PKCE verifier and state are persisted
 * via [PendingAuthorizationStore] across the redirect, and redirect parsing is
 * delegated to [OAuthRedirect].
 */
class VyreLoginManager(
    private val context: Context,
    private val authService: AuthorizationService,
    private val tokenStore: AuthTokenStore,
    private val pendingStore: PendingAuthorizationStore,
) {
    data class LoginResult(
        val tokens: TokenPair,
        /** True when the access token's claims mark MFA as verified. */
        val isFreshMfaLogin: Boolean,
    )

    /**
     * Carries the exact RedirectOutcome so callers can branch on the case instead of parsing the
     * message.
     */
    class RedirectException(val outcome: RedirectOutcome, message: String) : Exception(message)

    /**
     * Shared by the authorization request and the token request, so both always target the same
     * endpoints.
     */
    private val serviceConfig = AuthorizationServiceConfiguration(
        Uri.parse("https://auth.example/oauth/authorize"),
        Uri.parse("https://auth.example/oauth/token"),
    )

    fun buildAuthorizationIntent(): Intent {
        val verifier = Pkce.generateCodeVerifier()
        /**
         * The request carries only the challenge; the verifier stays local and is sent later in
         * the token request, so it must survive until the redirect arrives.
         */
        val challenge = Pkce.deriveCodeChallengeS256(verifier)
        val request = AuthorizationRequest.Builder(
            serviceConfig,
            "YOUR_OAUTH_CLIENT_ID",
            ResponseTypeValues.CODE,
            Uri.parse("https://app.example/oauth/android/callback"),
        )
            .setCodeVerifier(verifier, challenge, "S256")
            .build()
        // Persist verifier + state before launching, so the redirect can
        // complete the exchange later.
        pendingStore.save(PendingAuthorization(state = requireNotNull(request.state), codeVerifier = verifier))
        /**
         * The state saved above is the one generated by the builder, so the redirect's state can
         * be compared against it.
         */
        return authService.getAuthorizationRequestIntent(request)
    }

    /**
     * Resolves a redirect URI into exchanged tokens. The request is correlated
     * against the persisted [PendingAuthorizationStore] using
     * [OAuthRedirect.resolve]. Errors propagate as [RedirectException] so the
     * UI can show the real reason instead of a generic failure.
     */
    suspend fun handleRedirectUri(redirectUri: Uri): LoginResult {
        // May be null when no sign-in is pending; the null is handed to resolve rather than
        // rejected here.
        val pending = pendingStore.load()
        when (val outcome = OAuthRedirect.resolve(redirectUri.toString(), pending)) {
            is RedirectOutcome.Code -> {
                Log.i(TAG, "Redirect resolved against persisted request; exchanging code")
                // checkNotNull turns a null pending entry into IllegalStateException rather than
                // RedirectException.
                return exchange(outcome.code, checkNotNull(pending).codeVerifier)
            }
            is RedirectOutcome.Denied -> {
                // Only the Denied branch clears the pending entry; the other failure branches
                // below leave it stored.
                pendingStore.clear()
                // Prefers the server's human-readable description and falls back to the bare error
                // code.
                throw RedirectException(outcome, outcome.description ?: outcome.error)
            }
            RedirectOutcome.NoPendingRequest ->
                throw RedirectException(outcome, "No sign-in in progress")
            is RedirectOutcome.StateMismatch ->
                throw RedirectException(outcome, "Sign-in response did not match the request")
            RedirectOutcome.Malformed ->
                throw RedirectException(outcome, "Sign-in response was not understood")
        }
    }

    /**
     * Completes the exchange from an AppAuth [redirectIntent]. Correlates
     * against the persisted state rather than AppAuth's in-memory copy.
     */
    suspend fun handleRedirect(redirectIntent: Intent): LoginResult {
        val response = AuthorizationResponse.fromIntent(redirectIntent)
        val error = AuthorizationException.fromIntent(redirectIntent)
        // Without a response there is nothing to correlate, so the pending entry is dropped and
        // AppAuth's own exception is rethrown when present.
        if (response == null) {
            pendingStore.clear()
            throw error ?: IllegalStateException("No authorization response in redirect intent")
        }
        val pending = pendingStore.load()
        val code = response.authorizationCode
            ?: throw IllegalStateException("Authorization response missing code")
        // Example: stored state "abc" and returned state "xyz" give a StateMismatch carrying
        // "xyz".
        if (pending == null || pending.state != response.state) {
            throw RedirectException(
                RedirectOutcome.StateMismatch(response.state),
                "Sign-in response did not match the request",
            )
        }
        return exchange(code, pending.codeVerifier)
    }

    private suspend fun exchange(code: String, codeVerifier: String): LoginResult {
        val tokenRequest = TokenRequest.Builder(serviceConfig, "YOUR_OAUTH_CLIENT_ID")
            .setGrantType(GrantTypeValues.AUTHORIZATION_CODE)
            .setAuthorizationCode(code)
            .setRedirectUri(Uri.parse("https://app.example/oauth/android/callback"))
            .setCodeVerifier(codeVerifier)
            .build()

        // Bridges AppAuth's callback into the coroutine: a non-null response resumes normally;
        // otherwise the AppAuth exception, or a fallback, is thrown to the caller.
        val tokenResponse: TokenResponse = suspendCancellableCoroutine { cont ->
            authService.performTokenRequest(tokenRequest) { response, ex ->
                if (response != null) cont.resume(response) else {
                    cont.resumeWithException(ex ?: IllegalStateException("Token exchange failed"))
                }
            }
        }
        // Both tokens are required; if either is missing the method throws before anything is
        // saved, so the pending entry survives.
        val access = tokenResponse.accessToken
            ?: throw IllegalStateException("Token response missing access_token")
        val refresh = tokenResponse.refreshToken
            ?: throw IllegalStateException("Token response missing refresh_token")
        val tokens = TokenPair(accessToken = access, refreshToken = refresh)
        // Tokens are saved before the pending entry is cleared, so a failing save leaves the
        // verifier and state stored.
        tokenStore.save(tokens)
        pendingStore.clear()
        // The MFA flag is read from the access token's claims.
        return LoginResult(tokens = tokens, isFreshMfaLogin = JwtClaims.isMfaVerified(access))
    }

    fun dispose() {
        // Releases the service passed into the constructor; the manager never recreates it.
        authService.dispose()
    }

    private companion object {
        /**
         * Log tag used for the redirect-resolution message.
         */
        const val TAG = "VyreLogin"
    }
}
