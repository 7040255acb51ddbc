/*
 * Serializable device listing that keeps host devices and viewers in two separate lists.
 */
package com.torrorio.vyre.protocol

import kotlinx.serialization.Serializable

@Serializable
data class DeviceListDto(
    val hostDevices: List<HostDeviceDto>,
    val viewers: List<ViewerDto>,
)
