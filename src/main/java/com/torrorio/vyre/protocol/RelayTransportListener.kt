/*
 * Callbacks through which a transport reports opening, incoming bytes, failures and closing.
 */
package com.torrorio.vyre.protocol

interface RelayTransportListener {
    fun onOpen()
    fun onMessage(bytes: ByteArray)
    fun onFailure(t: Throwable)
    fun onClosed()
}
