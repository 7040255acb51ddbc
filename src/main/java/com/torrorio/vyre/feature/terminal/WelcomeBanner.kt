package com.torrorio.vyre.feature.terminal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The default welcome slot of [TerminalSessionListScreen]: a greeting and a new-terminal action. */
@Composable
fun WelcomeBanner(onCreate: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Welcome to Vyre", style = MaterialTheme.typography.titleMedium)
            Text("Open a terminal on one of your host devices to get started.", style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = onCreate) { Text("+ New terminal") }
        }
    }
}
