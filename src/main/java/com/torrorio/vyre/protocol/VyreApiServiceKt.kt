@file:JvmName("VyreApiServiceKt")

package com.torrorio.vyre.protocol

import retrofit2.HttpException
import retrofit2.Response

/** null on HTTP 404; throws HttpException on any other failure. */
fun <T> Response<T>.bodyOrNullOn404(): T? = when {
    // Checked before isSuccessful, so 404 yields null rather than an HttpException.
    code() == 404 -> null
    // A 2xx with an empty body also yields null.
    isSuccessful -> body()
    else -> throw HttpException(this)
}
