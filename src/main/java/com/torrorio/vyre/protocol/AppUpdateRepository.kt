/*
 * Runs an app self-update as a state machine published through a StateFlow. check asks the feed
 * for the latest Android release and compares versions, and install passes a found release to the
 * installer and reports download progress. Both run their work through once, so overlapping calls
 * share one job, and each ends by writing a final state with set.
 */
package com.torrorio.vyre.protocol

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AppUpdateRepository(
    private val feed: UpdateFeedService,
    private val installer: ApkInstaller,
    private val installedVersion: String,
    private val scope: CoroutineScope,
    private val feedBaseUrl: String = "https://updates.example",
) {
    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    // The in-flight check/install job, started on the injected scope and shared under the gate.
    private var running: Deferred<UpdateState>? = null
    private val gate = Mutex()

    suspend fun check(force: Boolean = false): UpdateState {
        val current = _state.value
        // An active check or download is returned unchanged rather than starting a new check.
        if (current is UpdateState.Checking || current is UpdateState.Downloading) return current
        // Skip the network unless forced or there's no result yet.
        if (!force && (current is UpdateState.UpToDate || current is UpdateState.Available ||
            current is UpdateState.HandedToInstaller || current is UpdateState.NeedsInstallPermission)
        ) {
            return current
        }
        // With no installed version there is nothing to compare against, so the check fails
        // without contacting the feed.
        if (installedVersion.isBlank()) {
            return set(UpdateState.Failed("Couldn't read the installed app version.", null))
        }
        return once {
            _state.value = UpdateState.Checking
            val latest = try {
                feed.androidRelease()
            } catch (cause: Exception) {
                // A feed error gives Failed with no release, so a later install returns that state
                // unchanged.
                return@once set(UpdateState.Failed(cause.serverMessageOr("Couldn't reach the update server."), null))
            }
            // Example: feed 1.4.0 against installed 1.3.9 gives Available, with the URL built from
            // the base URL and the feed's file name; an equal or older version gives UpToDate.
            if (AppVersions.isNewer(latest.version, installedVersion)) {
                set(
                    UpdateState.Available(
                        ReleaseDownload(
                            version = latest.version,
                            url = "$feedBaseUrl/${latest.fileName}",
                            sha256 = latest.sha256,
                            sizeBytes = latest.size,
                        ),
                    ),
                )
            } else {
                set(UpdateState.UpToDate(installedVersion))
            }
        }
    }

    suspend fun install(): UpdateState {
        // Only a state that carries a release can start an install; a Failed install keeps its
        // release so it can be retried.
        val release = when (val current = _state.value) {
            is UpdateState.Available -> current.release
            is UpdateState.NeedsInstallPermission -> current.release
            is UpdateState.Failed -> current.release ?: return current
            else -> return _state.value
        }
        return once {
            // A missing permission ends as NeedsInstallPermission before any download starts.
            if (!installer.canInstallPackages()) return@once set(UpdateState.NeedsInstallPermission(release))
            _state.value = UpdateState.Downloading(release, null)
            try {
                installer.downloadAndInstall(release) { fraction ->
                    _state.update { if (it is UpdateState.Downloading && it.release == release) it.copy(fraction = fraction) else it }
                }
                set(UpdateState.HandedToInstaller(release))
            } catch (cause: Exception) {
                set(UpdateState.Failed(cause.message ?: "The update couldn't be installed.", release))
            }
        }
    }

    fun openInstallPermissionSettings() = installer.openInstallPermissionSettings()

    // Run a unit on the scope and return its terminal state. Concurrent callers join the SAME
    // Deferred (started once, under a mutex); a caller cancelled while it waits does NOT cancel the
    // shared job.
    private suspend fun once(block: suspend () -> UpdateState): UpdateState {
        val job = gate.withLock {
            val existing = running
            // A finished job is replaced, so the next call after completion starts new work.
            if (existing != null && existing.isActive) existing else scope.async { block() }.also { running = it }
        }
        return job.await()
    }

    private fun set(state: UpdateState) = state.also { _state.value = it }
}
