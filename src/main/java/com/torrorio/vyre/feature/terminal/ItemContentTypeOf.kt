package com.torrorio.vyre.feature.terminal

/**
 * A `LazyColumn` item-content-type function: maps an item index to the content type of the item
 * at that index, like [ItemKeyOf] does for keys.
 */
class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same rule as ItemKeyOf: index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
