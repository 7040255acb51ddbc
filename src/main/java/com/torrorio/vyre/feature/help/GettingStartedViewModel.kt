package com.torrorio.vyre.feature.help

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.protocol.ChecklistState
import com.torrorio.vyre.protocol.DeviceListDto
import com.torrorio.vyre.protocol.HelpContent
import com.torrorio.vyre.protocol.HelpPreferences
import com.torrorio.vyre.protocol.VyreApiService
import com.torrorio.vyre.protocol.VyreHubClient
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Backs the Help "Getting started" checklist + the first-use welcome. Hub-backed
 * facts (host devices, terminal sessions) are refetched on session/device events
 * and on [refresh]; the "tab open" fact is latched by [HelpPreferences].
 */
@HiltViewModel
class GettingStartedViewModel @Inject constructor(
    private val vyreApi: VyreApiService,
    private val hubClient: VyreHubClient,
    private val prefs: HelpPreferences
) : ViewModel() {

    /**
     * First rendered as (signedIn=true, hasHost=false, hasOpenedTab=false, otherViewers=0,
     * pinSet=true): the checklist is only reached past sign-in and the PIN gate, so first paint
     * reads only those two steps done.
     */
    private companion object {
        val INITIAL = ChecklistState(
            signedIn = true, hasHost = false, hasOpenedTab = false, otherViewers = 0, pinSet = true
        )
    }

    /**
     * Null until the first successful listDevices call.
     */
    private val devices = MutableStateFlow<DeviceListDto?>(null)
    private val tabCount = MutableStateFlow(0)

    val uiState: StateFlow<GettingStartedUiState> = combine(
        devices, tabCount, prefs.hasOpenedTab
    ) { dto, tabs, hasOpenedTab ->
        val checklist = ChecklistState(
            signedIn = true,
            hasHost = !dto?.hostDevices.isNullOrEmpty(),
            // hasOpenedTab = latched OR a live tab right now.
            hasOpenedTab = hasOpenedTab || tabs > 0,
            otherViewers = dto?.let { HelpContent.countBrowserViewers(it.viewers, null) } ?: 0,
            pinSet = true,
        )
        // loaded turns true only once a device list has been fetched; the session count never
        // affects it.
        GettingStartedUiState(checklist, loaded = dto != null)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, GettingStartedUiState(INITIAL, loaded = false))

    val welcomeDismissed = prefs.welcomeDismissed

    init {
        // Paired with release in onCleared, so the hub is held for exactly this view model's
        // lifetime.
        hubClient.acquire()
        refresh()
        viewModelScope.launch {
            // Any session or device event refetches both lists, not just the one it concerns.
            merge(hubClient.sessionsChanged, hubClient.deviceOnline, hubClient.deviceOffline)
                .collect { refresh() }
        }
    }

    fun refresh() {
        // The two fetches run independently, so one failing leaves the other's result in place;
        // failures are dropped and the last good value stays.
        viewModelScope.launch { runCatching { vyreApi.listDevices() }.onSuccess { devices.value = it } }
        viewModelScope.launch {
            runCatching { vyreApi.listTerminalSessions() }.onSuccess { tabCount.value = it.size }
        }
    }

    fun setWelcomeDismissed(dismissed: Boolean) = prefs.setWelcomeDismissed(dismissed)

    /** Marks the welcome as seen. */
    fun markWelcomeSeen() = prefs.markWelcomeSeen()

    override fun onCleared() {
        hubClient.release()
    }
}
