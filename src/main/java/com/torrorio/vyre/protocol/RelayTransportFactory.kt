/*
 * Single-method interface, so a lambda can supply each new RelayTransport instance.
 */
package com.torrorio.vyre.protocol

fun interface RelayTransportFactory {
    fun create(): RelayTransport
}
