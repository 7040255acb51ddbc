package com.torrorio.vyre.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.protocol.AppUpdateRepository
import com.torrorio.vyre.protocol.UpdateState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Drives the update banner and the Settings "App updates" section over the app-wide
 * [AppUpdateRepository], so every screen sees the same state.
 */
@HiltViewModel
class AppUpdateViewModel @Inject constructor(
    private val repository: AppUpdateRepository,
) : ViewModel() {

    val state: StateFlow<UpdateState> = repository.state

    /** Checks the feed unless a result is already known. */
    fun checkOnLaunch() {
        viewModelScope.launch { repository.check() }
    }

    fun checkNow() {
        viewModelScope.launch { repository.check(force = true) }
    }

    fun install() {
        viewModelScope.launch { repository.install() }
    }

    fun openInstallPermissionSettings() = repository.openInstallPermissionSettings()
}
