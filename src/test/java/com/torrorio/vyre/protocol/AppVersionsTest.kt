package com.torrorio.vyre.protocol

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The version compare that decides whether the feed's release is offered. */
class AppVersionsTest {

    @Test
    fun comparesNumericallyPartByPartIgnoringPrefixAndSuffixes() {
        assertTrue(AppVersions.isNewer("1.10.0", "1.9.3"))
        assertTrue(AppVersions.isNewer("v1.10.0-beta+5", "1.9"))
        assertFalse(AppVersions.isNewer("1.0.0", "1.0.0"))
        assertEquals(0, AppVersions.compare("1.2", "1.2.0"))
    }
}
