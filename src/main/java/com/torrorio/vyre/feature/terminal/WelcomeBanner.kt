package com.torrorio.vyre.feature.terminal

import androidx.compose.runtime.Composable
import com.torrorio.vyre.feature.help.GettingStarted

/** The default welcome slot of [TerminalSessionListScreen]: the Getting started welcome, with its new-tab action. */
@Composable
fun WelcomeBanner(onCreate: () -> Unit) {
    GettingStarted(welcomeVariant = true, onNewTab = onCreate, onOpenHelp = null)
}
