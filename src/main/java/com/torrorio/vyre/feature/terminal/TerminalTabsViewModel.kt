package com.torrorio.vyre.feature.terminal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.protocol.ComposePreferences
import com.torrorio.vyre.protocol.DeviceIdentityRepository
import com.torrorio.vyre.protocol.RelayTransportFactory
import com.torrorio.vyre.protocol.SessionRepository
import com.torrorio.vyre.protocol.TerminalSessionDto
import com.torrorio.vyre.protocol.VyreApiService
import com.torrorio.vyre.protocol.VyreHubClient
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Owns the open-tab set and delegates all per-session work to a
 * [TerminalTabController], one per tab. Only the *active* tab's
 * uiState/controller is exposed.
 */
@HiltViewModel(assistedFactory = TerminalTabsViewModel.Factory::class)
class TerminalTabsViewModel @AssistedInject constructor(
    @Assisted("sessionId") initialSessionId: String,
    @Assisted("title") initialTitle: String,
    private val vyreApi: VyreApiService,
    private val deviceIdentityRepository: DeviceIdentityRepository,
    private val relayTransportFactory: RelayTransportFactory,
    private val tokenStore: AuthTokenStore,
    private val hubClient: VyreHubClient,
    private val sessionRepository: SessionRepository,
    private val composePreferences: ComposePreferences,
) : ViewModel() {

    @AssistedFactory
    interface Factory {
        fun create(
            @Assisted("sessionId") initialSessionId: String,
            @Assisted("title") initialTitle: String,
        ): TerminalTabsViewModel
    }

    private data class OpenTab(
        val sessionId: String,
        val title: String,
        val controller: TerminalTabController,
        val unread: Boolean = false,
        val live: Boolean = false,
        val parked: Boolean = false,
    )

    private val _tabs = MutableStateFlow<List<OpenTab>>(emptyList())
    private val _activeId = MutableStateFlow<String?>(null)
    private val _sessions = MutableStateFlow<List<TerminalSessionDto>>(emptyList())

    /** MRU order, most recent first; fed to TabLivenessPolicy. */
    private val recency = ArrayDeque<String>()

    val uiState: StateFlow<TerminalTabsUiState> = combine(_tabs, _activeId, _sessions) {
        tabs, activeId, sessions ->
        TerminalTabsUiState(
            tabs = tabs.map {
                TerminalTabSummary(
                    sessionId = it.sessionId,
                    title = it.title,
                    unread = it.unread,
                    live = it.live,
                    parked = it.parked,
                )
            },
            activeSessionId = activeId,
            openable = sessions.filter { session -> tabs.none { it.sessionId == session.id } },
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, TerminalTabsUiState())

    /** The active tab's controller, or null when no tab is active. */
    private val activeController: StateFlow<TerminalTabController?> = combine(_tabs, _activeId) { tabs, id ->
        tabs.firstOrNull { it.sessionId == id }?.controller
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The active tab's state, or a default state when no tab is active. */
    val activeState: StateFlow<TerminalUiState> = activeController
        .flatMapLatest { controller ->
            controller?.uiState ?: flowOf(TerminalUiState())
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, TerminalUiState())

    /** Enter-to-send preference from ComposePreferences. */
    val enterToSend: StateFlow<Boolean> = composePreferences.enterToSend

    private var identity: CompletableDeferred<DeviceIdentityRepository.DeviceIdentity>? = null
    private val identityLock = Mutex()

    /**
     * This block runs after the property initializers above, so open() can rely on the flows and
     * recency already existing.
     */
    init {
        open(initialSessionId, initialTitle)
        // Paired with release() in onCleared.
        hubClient.acquire()
        refreshSessions()
        viewModelScope.launch {
            hubClient.sessionsChanged.collect { refreshSessions() }
        }
    }

    /**
     * Refetch this end's session list: relabels open tabs to live titles
     * and fills the sessions rail with sessions the user hasn't opened
     * here. Failure keeps the last list.
     */
    private fun refreshSessions() {
        viewModelScope.launch {
            val latest = try {
                vyreApi.listTerminalSessions()
            } catch (_: Exception) {
                // On failure, the previous session list and tab titles stay as they are.
                return@launch
            }
            _sessions.value = latest
            val titles = latest.associate { it.id to it.title }
            // Tabs whose session is missing from the latest list keep their old title.
            _tabs.update { tabs ->
                tabs.map { tab -> titles[tab.sessionId]?.let { tab.copy(title = it) } ?: tab }
            }
        }
    }

    /** Open (or select) a tab for this session. */
    fun open(sessionId: String, title: String) {
        // Opening an already-open session only selects it. The passed title is ignored, and the
        // tab keeps its current title.
        if (_tabs.value.any { it.sessionId == sessionId }) {
            select(sessionId)
            return
        }
        val controller = TerminalTabController(
            sessionId = sessionId,
            vyreApi = vyreApi,
            identityProvider = ::deviceIdentity,
            relayTransportFactory = relayTransportFactory,
            tokenStore = tokenStore,
            onOutput = { markUnread(sessionId) },
            onHoldChanged = { viewModelScope.launch { applyLiveness() } },
        )
        _tabs.update { it + OpenTab(sessionId, title, controller) }
        select(sessionId)
    }

    fun select(sessionId: String) {
        // Ids with no open tab are ignored, so recency and the active id only ever hold open tabs.
        if (_tabs.value.none { it.sessionId == sessionId }) return
        // Removing before addFirst keeps each id in recency at most once, with the selected id at
        // the front.
        recency.remove(sessionId)
        recency.addFirst(sessionId)
        _activeId.value = sessionId
        _tabs.update { tabs ->
            tabs.map { if (it.sessionId == sessionId) it.copy(unread = false) else it }
        }
        applyLiveness()
    }

    /** Close one tab: closes its controller and drops it from MRU order. */
    fun closeTab(sessionId: String) {
        val tab = _tabs.value.firstOrNull { it.sessionId == sessionId } ?: return
        // The controller is closed before the tab leaves the list, so nothing can reach it after
        // removal.
        tab.controller.close()
        // The id is dropped from recency before the fallback below, so focus moves to the next
        // most recent tab. When no tabs remain, the active id becomes null.
        recency.remove(sessionId)
        _tabs.update { tabs -> tabs.filter { it.sessionId != sessionId } }
        if (_activeId.value == sessionId) {
            _activeId.value = recency.firstOrNull()
        }
        applyLiveness()
    }

    /**
     * Push liveness to every tab from the pure TabLivenessPolicy, given
     * MRU order and the tabs that currently hold their session, then
     * mirror each tab's live/parked flags into the tab list.
     */
    private fun applyLiveness() {
        // A tab counts as holder only when it is the holder and a hold exists. A hold without
        // holder status shows as parked below.
        val holderIds = _tabs.value
            .filter {
                val ui = it.controller.uiState.value
                ui.isHolder && ui.hold != null
            }
            .mapTo(mutableSetOf()) { it.sessionId }
        val liveIds = TabLivenessPolicy.live(recency.toList(), holderIds)
        // isLive must be set on every controller before the update below, because the live flag is
        // copied from controller.isLive.
        _tabs.value.forEach { it.controller.setLive(it.sessionId in liveIds) }
        _tabs.update { tabs ->
            tabs.map { tab ->
                val ui = tab.controller.uiState.value
                tab.copy(
                    live = tab.controller.isLive(),
                    parked = !ui.isHolder && ui.hold != null,
                )
            }
        }
    }

    /** Flag background output on tabs that aren't active. */
    private fun markUnread(sessionId: String) {
        // The active tab is never flagged as unread. Selecting a tab clears its flag.
        if (_activeId.value == sessionId) return
        val tab = _tabs.value.firstOrNull { it.sessionId == sessionId } ?: return
        // Already-unread tabs are skipped, so repeated output doesn't trigger another emission.
        if (tab.unread) return
        _tabs.update { tabs ->
            tabs.map { if (it.sessionId == sessionId) it.copy(unread = true) else it }
        }
    }

    /**
     * Load (once) the device identity. Concurrent callers share one
     * load; a failed load clears the cached deferred so the next caller
     * falls through to a fresh attempt.
     */
    private suspend fun deviceIdentity(): DeviceIdentityRepository.DeviceIdentity {
        // Only the caller that creates the deferred runs the load. Every other caller, including
        // concurrent ones, just awaits that shared deferred.
        var owner = false
        val deferred = identityLock.withLock {
            identity ?: CompletableDeferred<DeviceIdentityRepository.DeviceIdentity>().also {
                identity = it
                owner = true
            }
        }
        if (owner) {
            try {
                deferred.complete(deviceIdentityRepository.getOrEstablishDeviceIdentity())
            } catch (failure: Throwable) {
                // The cache is cleared before the deferred is completed with the failure, so a
                // waiter that retries after await throws starts a new load instead of getting the
                // failed deferred again. The identity check leaves alone any newer deferred
                // another caller has already installed.
                identityLock.withLock { if (identity === deferred) identity = null }
                deferred.completeExceptionally(failure)
            }
        }
        // If the load fails, every caller sharing this deferred gets the same exception here.
        return deferred.await()
    }

    private val active: TerminalTabController?
        get() = _activeId.value?.let { id ->
            _tabs.value.firstOrNull { it.sessionId == id }?.controller
        }

    fun sendInput(text: String, appendNewline: Boolean) {
        active?.sendInput(text, appendNewline)
    }

    fun setEnterToSend(on: Boolean) {
        composePreferences.setEnterToSend(on)
    }

    fun sendRawBytes(bytes: ByteArray) {
        active?.sendRawBytes(bytes)
    }

    fun resize(cols: Int, rows: Int) {
        active?.resize(cols, rows)
    }

    fun takeOver() {
        active?.takeOver()
    }

    fun peek() {
        active?.peek()
    }

    fun reauthenticate() {
        viewModelScope.launch { sessionRepository.signOut() }
    }

    /** Delegated to the active tab. */
    fun claimFailureShown() {
        active?.claimFailureShown()
    }

    fun transientErrorShown() {
        active?.transientErrorShown()
    }

    override fun onCleared() {
        // Every open controller is closed, not just the active one.
        _tabs.value.forEach { it.controller.close() }
        hubClient.release()
    }
}
