/*
 * Content-type function that returns null for every item, whatever it is.
 */
package com.torrorio.vyre.feature.devices

object HostDeviceDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
