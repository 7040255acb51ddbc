/*
 * Turns an item-based key function into an index lookup over the viewer list.
 */
package com.torrorio.vyre.feature.devices

import com.torrorio.vyre.protocol.ViewerDto

class ViewerKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<ViewerDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
