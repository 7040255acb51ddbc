package com.torrorio.vyre.feature.terminal

/**
 * A `LazyColumn` item-key function: maps an item index to the key of the item at that index.
 */
class ItemKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
