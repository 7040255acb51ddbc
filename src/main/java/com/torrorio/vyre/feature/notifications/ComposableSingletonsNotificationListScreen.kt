package com.torrorio.vyre.feature.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds the screen's constant composable lambdas so each is created only once.
 */
object ComposableSingletonsNotificationListScreenKt {
    // Label of the "mark all read" text button.
    internal val `lambda$217005938`: @Composable RowScope.() -> Unit = {
        Text("Mark all read")
    }
}
