package com.torrorio.vyre.protocol

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

private val errorJson = Json { ignoreUnknownKeys = true }

/** Extracts [ApiError] from any throwable — reads API `{error,code}` JSON from HTTP responses. */
fun Throwable.apiError(): ApiError {
    // Non-HTTP failures carry no status or code; a blank message becomes null.
    val http = this as? HttpException
        ?: return ApiError(message = message?.takeIf { it.isNotBlank() }, code = null, status = null)
    val body = try {
        // A failed or blank body read becomes null, so the HTTP status is still reported.
        http.response()?.errorBody()?.string()?.takeIf { it.isNotBlank() }
    } catch (_: Exception) {
        null
    }
    var serverError: String? = null
    var serverCode: String? = null
    if (body != null) {
        try {
            val obj = errorJson.parseToJsonElement(body).jsonObject
            // jsonPrimitive throws when the field is an object or array, so a non-string shape
            // yields null instead of failing the whole parse; blank text also counts as absent.
            serverError = obj["error"]?.let { runCatching { it.jsonPrimitive.content }.getOrNull() }
                ?.takeIf { it.isNotBlank() }
            serverCode = obj["code"]?.let { runCatching { it.jsonPrimitive.content }.getOrNull() }
                ?.takeIf { it.isNotBlank() }
        } catch (_: Exception) {
            // Non-JSON error body — keep message/code null and fall back by status.
        }
    }
    // Status is kept even when the body is unusable, letting messageOr append it.
    return ApiError(message = serverError, code = serverCode, status = http.code())
}

/**
 * Resolves a user-facing message: the server `error` text when present, otherwise the
 * [fallback], with the HTTP status appended when it is known.
 */
fun ApiError.messageOr(fallback: String): String =
    message ?: status?.let { "$fallback (HTTP $it)" } ?: fallback

/** Shortcut: resolve a user-facing message straight from a throwable. */
fun Throwable.serverMessageOr(fallback: String): String =
    apiError().messageOr(fallback)

/** True when the server signalled a 2FA challenge (HTTP 403 with code `mfa_required`). */
fun ApiError.isMfaRequired(): Boolean = status == 403 && code == "mfa_required"
