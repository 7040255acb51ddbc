/*
 * Abstracts a relay connection that exchanges raw byte arrays, with connect registering the event
 * listener.
 */
package com.torrorio.vyre.protocol

interface RelayTransport {
    fun connect(url: String, listener: RelayTransportListener)
    fun send(bytes: ByteArray)
    fun close()
    fun isOpen(): Boolean
}
