/*
 * Renders the viewer at the given index as a row whose revoke callback targets that viewer.
 */
package com.torrorio.vyre.feature.devices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrorio.vyre.protocol.ViewerDto

class ViewerItemContent(
    private val items: List<ViewerDto>,
    private val viewModel: DeviceListViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        // The action is rebuilt only when viewModel or dto changes, so recomposition keeps the
        // same callback.
        val onRevoke = remember(viewModel, dto) { RevokeViewerAction(viewModel = viewModel, viewer = dto) }
        ViewerRow(
            viewer = dto,
            onRevoke = onRevoke,
        )
    }
}
