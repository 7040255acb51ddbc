package com.torrorio.vyre.feature.help

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button contents for getting-started actions. The Getting started screen writes its own labels
 * and uses none of these.
 */
public object GettingStartedLabels {

    /**
     * Each val is built once with the object, so the same lambda goes to a button's row content on
     * every recomposition.
     */
    internal val getDesktopAppLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Get the desktop app")
        }

    internal val openTerminalLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Open a terminal")
        }

    internal val howVyreWorksLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("How Vyre works")
        }
}
