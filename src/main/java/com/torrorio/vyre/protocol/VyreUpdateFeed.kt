package com.torrorio.vyre.protocol

/**
 * Update feed locations.
 */
object VyreUpdateFeed {
    /**
     * Origin only, with no trailing slash.
     */
    const val BASE_URL = "https://updates.sample-vendor.example"

    /**
     * The public website's download page.
     */
    const val DOWNLOAD_PAGE_URL = "https://sample-vendor.example/download"
}
