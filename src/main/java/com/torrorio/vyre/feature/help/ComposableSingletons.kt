package com.torrorio.vyre.feature.help

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button contents used by the getting-started screen.
 */
public object ComposableSingletons {

    /**
     * Each val is built once with the object, so the same lambda goes to a button's row content on
     * every recomposition.
     */
    internal val lambda_879213855: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Get the desktop app")
        }

    internal val lambda_1973560746: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Open a terminal")
        }

    internal val lambda_938529146: @Composable RowScope.() -> Unit =
        @Composable {
            Text("How Vyre works")
        }
}
