package com.torrorio.vyre.protocol

/**
 * The app update flow as AppUpdateRepository sets it. Sealed, so the settings section's `when`
 * covers every case.
 */
sealed interface UpdateState {
    data object Idle : UpdateState

    data object Checking : UpdateState

    data class UpToDate(val installedVersion: String) : UpdateState

    data class Available(val release: ReleaseDownload) : UpdateState

    /** [fraction] is the downloaded share from 0 to 1, or null while it is not known. */
    data class Downloading(val release: ReleaseDownload, val fraction: Float?) : UpdateState

    data class NeedsInstallPermission(val release: ReleaseDownload) : UpdateState

    data class HandedToInstaller(val release: ReleaseDownload) : UpdateState

    /** A null [release] means the check failed, so there is no download to retry. */
    data class Failed(val message: String, val release: ReleaseDownload?) : UpdateState
}
