/*
 * Turns an item-based content-type function into an index lookup over the viewer list.
 */
package com.torrorio.vyre.feature.devices

import com.torrorio.vyre.protocol.ViewerDto

class ViewerContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<ViewerDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
