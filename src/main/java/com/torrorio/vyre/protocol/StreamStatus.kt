/*
 * Lists the connection states a terminal stream reports through onStatusChange.
 */
package com.torrorio.vyre.protocol

enum class StreamStatus {
    CONNECTING,
    OPEN,
    RECONNECTING,
    CLOSED,
    ERROR,
}
