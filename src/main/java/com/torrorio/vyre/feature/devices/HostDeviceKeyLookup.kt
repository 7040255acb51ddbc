package com.torrorio.vyre.feature.devices

import com.torrorio.vyre.protocol.HostDeviceDto

/** Resolves index‑based `key` lookups against the `items` list. */
class HostDeviceKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<HostDeviceDto>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException outside items; the key function must return non-null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
