/*
 * Holds the device screen's fixed text as composable lambdas in one object, so each lambda is
 * built once and the same instance is reused on every recomposition. Headers take a LazyItemScope
 * receiver for lazy list items, and labels take a RowScope receiver for button content.
 */
package com.torrorio.vyre.feature.devices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object DeviceListScreenLabels {

    internal val hostDevicesHeader: @Composable LazyItemScope.() -> Unit = {
        Text("Host devices", style = MaterialTheme.typography.titleMedium)
    }

    /**
     * Unlike hostDevicesHeader, this header adds 16 dp of top padding to space it from the content
     * above.
     */
    internal val viewersHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "This device & other viewers",
            modifier = Modifier.padding(top = 16.dp),
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val hostRevokeLabel: @Composable RowScope.() -> Unit = {
        Text("Revoke")
    }

    /**
     * The three revoke labels show the same text but are separate values, so one can change
     * without the others.
     */
    internal val viewerRevokeLabel: @Composable RowScope.() -> Unit = {
        Text("Revoke")
    }

    internal val dialogRevokeLabel: @Composable RowScope.() -> Unit = {
        Text("Revoke")
    }

    internal val dialogCancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * Has no receiver, so it fits a plain composable slot such as a dialog's text parameter.
     */
    internal val revokeDialogText: @Composable () -> Unit = {
        Text("This device will lose access immediately and will need to sign in again to reconnect.")
    }
}
