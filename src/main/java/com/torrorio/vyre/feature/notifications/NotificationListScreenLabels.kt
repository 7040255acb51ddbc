package com.torrorio.vyre.feature.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds the screen's constant composable lambdas so each is created only once.
 */
object NotificationListScreenLabels {
    // Label of the "mark all read" text button.
    internal val markAllReadLabel: @Composable RowScope.() -> Unit = {
        Text("Mark all read")
    }
}
