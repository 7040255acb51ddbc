package com.torrorio.vyre.feature.terminal

/**
 * An always-null `LazyColumn` item function, used where no item key is given.
 */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * A null key makes LazyColumn key the item by its position.
     */
    override fun invoke(item: Any?): Nothing? = null

}
