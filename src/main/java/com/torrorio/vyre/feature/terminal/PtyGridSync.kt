package com.torrorio.vyre.feature.terminal

/**
 * Tracks the terminal grid the host PTY is sized at, so resizes are applied exactly once and in order.
 *
 * The PTY is told about a grid only when it differs from the one in flight (`awaiting`) or, with
 * nothing in flight, from the last one the host confirmed (`applied`).
 *
 * This is a plain class with no Android dependencies so it can be unit tested directly.
 *
 * [applyToScreen] is called when the confirmed grid changes.
 */
class PtyGridSync(private val applyToScreen: (cols: Int, rows: Int) -> Unit) {

    data class Grid(val cols: Int, val rows: Int)

    /** The last grid the host has confirmed it resized its PTY/screen to. */
    var applied: Grid? = null
        private set

    /** A grid we've asked the host to apply but it hasn't confirmed yet. */
    var awaiting: Grid? = null
        private set

    /**
     * Requests the PTY be resized to cols x rows. Returns true when a resize message should be
     * sent to the host; false when that grid hasn't changed from the applied (or in-flight) one.
     */
    fun request(cols: Int, rows: Int): Boolean {
        val grid = Grid(cols, rows)
        // With a request in flight, asking again for the applied grid must still send. E.g.
        // applied 80x24, awaiting 100x30, request 80x24 returns true so the host ends at 80x24.
        if (grid == applied && awaiting == null) return false
        if (grid == awaiting) return false
        awaiting = grid
        return true
    }

    /**
     * The host confirmed it has applied cols x rows to its PTY/screen.
     * Returns true when the screen dims changed.
     */
    fun confirm(cols: Int, rows: Int): Boolean {
        val grid = Grid(cols, rows)
        // A confirmation for some other grid leaves the in-flight request pending but still
        // updates the screen.
        if (grid == awaiting) awaiting = null
        return apply(grid)
    }

    /**
     * Accepts the in-flight request as applied without a host confirmation.
     * Returns true when the screen dims changed.
     */
    fun expire(): Boolean {
        val pending = awaiting ?: return false
        awaiting = null
        return apply(pending)
    }

    private fun apply(grid: Grid): Boolean {
        // Repeated grids never reach applyToScreen.
        if (grid == applied) return false
        applied = grid
        applyToScreen(grid.cols, grid.rows)
        return true
    }
}
