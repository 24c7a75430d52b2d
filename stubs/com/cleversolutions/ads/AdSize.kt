// Stand-in for the mediation host's ad size.
package com.cleversolutions.ads

data class AdSize(
    val width: Int, val height: Int, val isAdaptive: Boolean = false, val isInline: Boolean = false
) {
    /** The largest fixed size that fits in this one, or null. */
    fun findClosestSize() = FIXED
        .filter { it.width <= width && it.height <= height }.maxByOrNull { it.width * it.height }

    companion object {
        val BANNER = AdSize(320, 50)
        val LEADERBOARD = AdSize(728, 90)
        val MEDIUM_RECTANGLE = AdSize(300, 250)

        /** The fixed sizes, at their size ids. */
        internal val FIXED = listOf(BANNER, LEADERBOARD, MEDIUM_RECTANGLE)
    }
}
