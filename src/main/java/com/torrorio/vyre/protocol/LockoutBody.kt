/*
 * Serializable body whose retryAfterSeconds becomes null when the field is absent from the input.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class LockoutBody(val retryAfterSeconds: Int? = null)
