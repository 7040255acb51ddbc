package com.torrorio.vyre

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for the notifications screen. */
@Serializable
data object NotificationsDest : NavKey
