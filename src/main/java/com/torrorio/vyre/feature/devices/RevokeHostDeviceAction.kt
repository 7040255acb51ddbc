/*
 * A no-argument callback that asks the view model to revoke the captured host device by its id.
 */
package com.torrorio.vyre.feature.devices

import com.torrorio.vyre.protocol.HostDeviceDto

internal class RevokeHostDeviceAction(
    private val viewModel: DeviceListViewModel,
    private val device: HostDeviceDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.revokeHostDevice(device.id)
    }
}
