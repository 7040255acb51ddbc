/*
 * Screen state is one of three cases: still loading, a loaded list of notifications, or an error
 * message.
 */
package com.torrorio.vyre.feature.notifications

import com.torrorio.vyre.protocol.NotificationDto

sealed interface NotificationListUiState {
    data object Loading : NotificationListUiState
    data class Loaded(val notifications: List<NotificationDto>) : NotificationListUiState
    data class Error(val message: String) : NotificationListUiState
}
