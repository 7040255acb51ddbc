package com.torrorio.vyre.protocol

/** Downloads and installs an APK release. */
interface ApkInstaller {
    /**
     * Downloads [release] and installs it.
     * [onProgress] receives the download progress.
     */
    suspend fun downloadAndInstall(release: ReleaseDownload, onProgress: (Float) -> Unit)

    /** Whether installs from this app are currently allowed. */
    fun canInstallPackages(): Boolean

    /** Opens this app's "install unknown apps" settings page. */
    fun openInstallPermissionSettings()
}
