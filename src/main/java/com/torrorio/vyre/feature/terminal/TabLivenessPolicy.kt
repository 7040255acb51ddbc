package com.torrorio.vyre.feature.terminal

/**
 * Tab residency policy — a pure recency view → resident-set function.
 *
 * The policy decides only which sessions stay live; sessions absent from the recency view are
 * never resident.
 */
object TabLivenessPolicy {
    /**
     * Default resident budget. The foreground session and the held sessions are always kept, so the
     * result can exceed the budget; otherwise it is filled up to the budget from the recency view.
     */
    const val DEFAULT_BUDGET = 3

    /**
     * Sessions that stay live.
     *
     * Kept = the first session of [recency] + all [holding] sessions that appear in [recency]
     * + fill up to [budget] from [recency], in its order.
     */
    fun live(
        recency: List<String>,
        holding: Set<String>,
        budget: Int = DEFAULT_BUDGET,
    ): Set<String> {
        // Empty recency means nothing is resident, even when holds exist.
        val foreground = recency.firstOrNull() ?: return emptySet()
        val resident = buildSet {
            // Holds for sessions no longer in recency are dropped, so a stale hold keeps nothing
            // alive.
            holding.filterTo(this) { it in recency }
            add(foreground)
        }
        // Clamped at zero because holds can already exceed the budget. With budget 3, two holds
        // and the foreground leave 0 to fill.
        val remaining = (budget - resident.size).coerceAtLeast(0)
        return resident + recency.asSequence().filterNot(resident::contains).take(remaining)
    }
}
