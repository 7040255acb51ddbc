/*
 * A no-argument callback that asks the view model to revoke the captured viewer by its id.
 */
package com.torrorio.vyre.feature.devices

import com.torrorio.vyre.protocol.ViewerDto

internal class RevokeViewerAction(
    private val viewModel: DeviceListViewModel,
    private val viewer: ViewerDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.revokeViewer(viewer.id)
    }
}
