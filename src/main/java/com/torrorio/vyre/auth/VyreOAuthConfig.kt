package com.torrorio.vyre.auth

/** Service addresses shared outside the Retrofit modules. */
object VyreOAuthConfig {
    /** The relay socket lives on the API host. No trailing slash: callers append `/ws/...`. */
    const val WS_BASE_URL = "wss://api.service.example"
}
