package com.torrorio.vyre.feature.terminal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrorio.vyre.protocol.TerminalSessionDto

/** One session row, taken from [items] at [index]; opening, renaming and closing are passed
 * on to [onOpenSession] and [viewModel]. */
@Composable
fun LazyItemScope.SessionItem(
    index: Int,
    items: List<Any?>,
    current: TerminalSessionListUiState,
    onOpenSession: (TerminalSessionDto) -> Unit,
    viewModel: TerminalSessionListViewModel,
) {
    // The casts require items to hold TerminalSessionDto and current to be Loaded; otherwise they
    // throw ClassCastException.
    val s = items[index] as TerminalSessionDto
    // A session counts as online unless its host is listed in offlineHostIds.
    val nodeOnline = s.hostDeviceId !in (current as TerminalSessionListUiState.Loaded).offlineHostIds
    SessionRow(
        session = s,
        hostOnline = nodeOnline,
        onOpen = { onOpenSession(s) },
        onRename = { title -> viewModel.rename(s.id, title) },
        onClose = { viewModel.close(s.id) },
    )
}
