package com.torrorio.vyre.feature.terminal

import android.util.Log
import androidx.compose.ui.text.AnnotatedString
import com.torrorio.vyre.auth.AuthTokenStore
import com.torrorio.vyre.protocol.DeviceIdentityRepository
import com.torrorio.vyre.protocol.HoldStateDto
import com.torrorio.vyre.protocol.RelayTransportFactory
import com.torrorio.vyre.protocol.StreamStatus
import com.torrorio.vyre.protocol.TerminalStream
import com.torrorio.vyre.protocol.TerminalStreamEvents
import com.torrorio.vyre.protocol.VyreApiService
import com.torrorio.vyre.protocol.apiError
import com.torrorio.vyre.protocol.isMfaRequired
import com.torrorio.vyre.protocol.messageOr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * One terminal tab's connection lifecycle plus its own screen-buffer model and PTY grid sync.
 */
public class TerminalTabController(
    private val sessionId: String,
    private val vyreApi: VyreApiService,
    private val identityProvider: suspend () -> DeviceIdentityRepository.DeviceIdentity,
    private val relayTransportFactory: RelayTransportFactory,
    private val tokenStore: AuthTokenStore,
    private val onOutput: () -> Unit = {},
    private val onHoldChanged: () -> Unit = {},
) {
    private var connectJob: Job? = null

    @Volatile
    private var gridFallback: Job? = null

    /** Whether this tab is the live one. Defaults to false: creating a tab never connects. */
    private var isLive: Boolean = false

    private var stream: TerminalStream? = null

    // The scope is cancelled when the tab is closed (see [close]).
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _uiState = MutableStateFlow(TerminalUiState())
    public val uiState: StateFlow<TerminalUiState> = _uiState.asStateFlow()

    /** This tab's own terminal screen buffer — never shared with another tab. */
    private val screen = TerminalScreenBuffer()
    private val grid = PtyGridSync { cols, rows -> screen.resize(cols, rows) }

    public fun isLive(): Boolean = isLive

    /**
     * Bring this tab live or pause it. Flipping the flag toggles the data on an existing connection;
     * if this tab isn't connected yet, going live connects it.
     */
    public fun setLive(live: Boolean) {
        // Repeating the current state is a no-op, so it never reconnects or re-toggles pausing.
        if (live == isLive) return
        isLive = live
        val currentStream = stream
        if (currentStream != null) {
            currentStream.setDataPaused(!live)
        } else if (live) {
            connect()
        }
    }

    private fun connect() {
        // Reconnecting cancels the earlier attempt so only one stream is ever being built.
        connectJob?.cancel()
        // Stale error and MFA state from a previous attempt is cleared before trying again.
        _uiState.update { it.copy(status = StreamStatus.CONNECTING, errorMessage = null, needsReauth = false) }
        connectJob = scope.launch {
            try {
                val identity = identityProvider()
                val newStream = TerminalStream(
                    sessionId = sessionId,
                    viewerId = identity.viewer.id,
                    devicePrivateKey = identity.privateKey,
                    vyreApi = vyreApi,
                    transportFactory = relayTransportFactory,
                    accessTokenProvider = { tokenStore.load()?.accessToken.orEmpty() },
                    events = object : TerminalStreamEvents {
                        override fun onOutput(bytes: ByteArray) = render(bytes, clearFirst = false)

                        override fun onSnapshot(bytes: ByteArray) = render(bytes, clearFirst = true)

                        private fun render(bytes: ByteArray, clearFirst: Boolean) {
                            val text = bytes.toString(Charsets.UTF_8)
                            // Screen mutations are serialized with grid transitions, which resize
                            // the same buffer.
                            val rendered = synchronized(screen) {
                                // A snapshot replaces the whole screen, while plain output is
                                // appended to the existing content.
                                if (clearFirst) screen.clear()
                                screen.feed(text)
                                screen.render()
                            }
                            // The title comes from the raw chunk text. A chunk with no title keeps
                            // the previous currentTool.
                            val title = AnsiStripper.extractTitle(text)
                            _uiState.update {
                                it.copy(
                                    output = rendered,
                                    currentTool = title ?: it.currentTool,
                                )
                            }
                            this@TerminalTabController.onOutput.invoke()
                        }

                        override fun onStatusChange(status: StreamStatus) {
                            _uiState.update { it.copy(status = status) }
                        }

                        override fun onError(message: String) {
                            _uiState.update { it.copy(errorMessage = message) }
                        }

                        override fun onFrameDropped(message: String, detail: String) {
                            // Don't replace a transient error that is still showing.
                            Log.w(TAG, "Dropped an inbound frame for $sessionId: $detail")
                            _uiState.update { if (it.transientError == null) it.copy(transientError = message) else it }
                        }

                        override fun onHoldChange(isHolder: Boolean, state: HoldStateDto?) {
                            // A hold state with zero rows is not treated as a confirmed grid size.
                            state?.let { if (it.rows > 0) confirmGrid(it.cols, it.rows) }
                            _uiState.update {
                                it.copy(
                                    isHolder = isHolder,
                                    hold = state,
                                    peeking = it.peeking && !isHolder,
                                )
                            }
                            onHoldChanged()
                        }

                        override fun onClaimPendingChange(pending: Boolean) {
                            _uiState.update { it.copy(claimPending = pending) }
                        }

                        override fun onClaimFailed(message: String) {
                            _uiState.update { it.copy(claimFailure = message) }
                        }
                    },
                    scope = scope,
                )
                stream = newStream
                // The stream is stored before start so setLive can pause or resume it from now on.
                // A tab that stopped being live while the identity was loading starts with its
                // data paused.
                if (!isLive()) newStream.setDataPaused(true)
                newStream.start()
            } catch (error: Exception) {
                // Any failure while building or starting the stream is mapped to an error state,
                // including whether MFA is required.
                val apiError = error.apiError()
                _uiState.update {
                    it.copy(
                        status = StreamStatus.ERROR,
                        errorMessage = apiError.messageOr("Failed to open this terminal."),
                        needsReauth = apiError.isMfaRequired(),
                    )
                }
            }
        }
    }

    /**
     * Sends typed text, optionally followed by a carriage return. Nothing is sent unless this viewer
     * currently holds input.
     */
    public fun sendInput(text: String, appendNewline: Boolean) {
        scope.launch {
            val bytes = if (appendNewline) (text + "\r").toByteArray(Charsets.UTF_8) else text.toByteArray(Charsets.UTF_8)
            // The holder check runs inside the coroutine, so it reads isHolder when the coroutine
            // runs rather than when the call was made.
            if (!_uiState.value.isHolder) return@launch
            stream?.sendInput(bytes)
        }
    }

    /** Sends raw bytes. Nothing is sent unless this viewer currently holds input. */
    public fun sendRawBytes(bytes: ByteArray) {
        if (!_uiState.value.isHolder) return
        scope.launch { stream?.sendInput(bytes) }
    }

    /**
     * Requests a new PTY grid from the Host while holding input. If the Host doesn't confirm a size
     * within [GRID_CONFIRM_TIMEOUT_MS], the pending request is expired locally.
     */
    public fun resize(cols: Int, rows: Int) {
        if (_uiState.value.isHolder) {
            // The grid transition runs under the screen lock because PtyGridSync's resize callback
            // mutates the screen. The fallback timer is armed only when request returns true.
            val request = synchronized(screen) { grid.request(cols, rows) }
            stream?.resize(cols, rows)
            if (request) {
                // Only one fallback timer runs: a newer request restarts the full
                // GRID_CONFIRM_TIMEOUT_MS window.
                gridFallback?.cancel()
                gridFallback = scope.launch {
                    delay(GRID_CONFIRM_TIMEOUT_MS)
                    // If input was handed off during the wait, the pending request is not expired.
                    if (!_uiState.value.isHolder) return@launch
                    applyGrid("no PTY size from the Host after ${GRID_CONFIRM_TIMEOUT_MS}ms") { expire() }
                }
            }
        }
    }

    /** Applies the Host's confirmed PTY size; cancels the fallback once the pending request settles. */
    private fun confirmGrid(cols: Int, rows: Int) {
        // The fallback is cancelled only when this confirmation settled a pending request. A
        // confirmation that settles nothing leaves any running timer in place.
        if (!applyGrid("the Host's applied PTY size") { confirm(cols, rows) }) return
        gridFallback?.cancel()
        gridFallback = null
    }

    /**
     * Runs a grid transition under the screen lock and re-renders if it changed the grid.
     * Returns whether a pending request was settled by it.
     */
    private fun applyGrid(why: String, transition: PtyGridSync.() -> Boolean): Boolean {
        val settled: Boolean
        val rendered: AnnotatedString?
        synchronized(screen) {
            // Read awaiting before the transition: a request counts as settled only if one was
            // pending before and none is pending after.
            val awaiting = grid.awaiting
            val changed = grid.transition()
            settled = awaiting != null && grid.awaiting == null
            // Render inside the lock so the snapshot matches the grid just applied. The UI state
            // update happens after the lock is released.
            rendered = if (changed) screen.render() else null
        }
        if (rendered != null) {
            Log.i(TAG, "Screen grid for $sessionId is now ${grid.applied?.cols}x${grid.applied?.rows} ($why)")
            _uiState.update { it.copy(output = rendered) }
        }
        return settled
    }

    public fun takeOver() {
        stream?.claimHold()
    }

    /** Enters read-only observer mode without claiming the hold. */
    public fun peek() {
        _uiState.update { it.copy(peeking = true) }
    }

    public fun claimFailureShown() {
        _uiState.update { it.copy(claimFailure = null) }
    }

    public fun transientErrorShown() {
        _uiState.update { it.copy(transientError = null) }
    }

    /** Disconnects and releases this terminal tab. */
    public fun close() {
        // Cancelling the scope also cancels the connect attempt, any grid fallback and pending
        // sends.
        isLive = false
        stream?.stop()
        stream = null
        scope.cancel()
    }

    private companion object {
        const val GRID_CONFIRM_TIMEOUT_MS: Long = 2_000L
        const val TAG: String = "VyreTerminal"
    }
}
