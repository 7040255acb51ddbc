package com.torrorio.vyre.net

import android.content.Context

/**
 * The app's installed `versionName`, with [fallback] used when it can't be read.
 */
fun appVersionName(context: Context, fallback: String): String =
    runCatching {
        // runCatching covers a missing package; a null versionName also yields fallback.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull() ?: fallback
