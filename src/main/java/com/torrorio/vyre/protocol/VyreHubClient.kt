/*
 * Exposes hub push events as SharedFlows for sessions, saved commands, notifications and device
 * online/offline ids, alongside acquire and release calls.
 */
package com.torrorio.vyre.protocol

import kotlinx.coroutines.flow.SharedFlow

interface VyreHubClient {
    val sessionsChanged: SharedFlow<Unit>
    val savedCommandsChanged: SharedFlow<SavedCommandChangeDto>
    val notificationCreated: SharedFlow<NotificationDto>
    val deviceOnline: SharedFlow<String>
    val deviceOffline: SharedFlow<String>
    fun acquire()
    fun release()
}
