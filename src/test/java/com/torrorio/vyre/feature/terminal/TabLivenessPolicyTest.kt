/*
 * Checks two pure pieces of tab handling with plain JUnit. One is which ids TabLivenessPolicy.live
 * keeps from a recency list and a held set. The other is how PtyGridSync sends a grid size, holds
 * back repeats and applies sizes through its callback.
 */
package com.torrorio.vyre.feature.terminal

import org.junit.Assert.assertEquals
import org.junit.Test

/** Which tabs stay live (TabLivenessPolicy) and how PTY sizes are asked for (PtyGridSync). */
class TabLivenessPolicyTest {

    @Test
    fun theForegroundAndHeldTabsStayLiveThenTheMostRecentUpToTheBudget() {
        val recency = listOf("a", "b", "c", "d", "e")
        // With nothing held, the first three by recency stay live.
        assertEquals(setOf("a", "b", "c"), TabLivenessPolicy.live(recency, emptySet()))
        // Held e joins the foreground a, and b fills the third place.
        assertEquals(setOf("a", "e", "b"), TabLivenessPolicy.live(recency, setOf("e")))
        // The foreground tab and every held tab stay live even past three: a plus c, d and e make
        // four.
        assertEquals(setOf("a", "c", "d", "e"), TabLivenessPolicy.live(recency, setOf("c", "d", "e")))
        // A held id absent from the recency list is ignored, and an empty list gives no live tabs.
        assertEquals(setOf("a", "b", "c"), TabLivenessPolicy.live(recency, setOf("z")))
        assertEquals(emptySet<String>(), TabLivenessPolicy.live(emptyList(), setOf("a")))
    }

    @Test
    fun aGridIsSentOnceAndAppliedWhenConfirmedOrExpired() {
        val applied = mutableListOf<String>()
        // The callback records each applied size in order, so the final list shows which calls
        // reached the screen.
        val sync = PtyGridSync { cols, rows -> applied += "${cols}x$rows" }
        assertEquals(true, sync.request(100, 30))
        // The same size as the one already in flight returns false and sends nothing.
        assertEquals(false, sync.request(100, 30))
        // The host's own size applies to the screen; the request stays in flight.
        assertEquals(true, sync.confirm(80, 24))
        // Confirming the requested size applies it and ends the request, so asking for it again is
        // not re-sent.
        assertEquals(true, sync.confirm(100, 30))
        assertEquals(false, sync.request(100, 30))
        assertEquals(true, sync.request(90, 20))
        assertEquals(true, sync.request(100, 30))
        // The in-flight 100x30 equals the last applied size, so expiring it applies nothing and
        // returns false.
        assertEquals(false, sync.expire())
        assertEquals(true, sync.request(90, 20))
        // An expired 90x20 is applied as if confirmed; with nothing left in flight the next expire
        // returns false.
        assertEquals(true, sync.expire())
        assertEquals(false, sync.expire())
        assertEquals(listOf("80x24", "100x30", "90x20"), applied)
    }
}
