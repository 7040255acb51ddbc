/*
 * Renders the host device at the given index as a row whose revoke callback targets that device.
 */
package com.torrorio.vyre.feature.devices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrorio.vyre.protocol.HostDeviceDto

/** Per‑item composable content for the host device list. */
class HostDeviceItemContent(
    private val items: List<HostDeviceDto>,
    private val viewModel: DeviceListViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        // The same action is reused across recompositions until viewModel or dto changes, so the
        // row keeps a stable callback.
        val onRevoke = remember(viewModel, dto) { RevokeHostDeviceAction(viewModel = viewModel, device = dto) }
        HostDeviceRow(
            device = dto,
            onRevoke = onRevoke,
        )
    }
}
