/*
 * Non-suspending contract to save, load or clear one PendingAuthorization.
 */
package com.torrorio.vyre.auth

interface PendingAuthorizationStore {
    fun load(): PendingAuthorization?
    fun save(pending: PendingAuthorization)
    fun clear()
}
