package app.leaderboard.ui

import com.selvario.models.LeaderboardEntry

/** Applies the key selector to the item at the given index. */
class ListItemKeyFunction(
    private val keySelector: (LeaderboardEntry) -> Any,
    private val items: List<LeaderboardEntry>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int) = keySelector(items[index])
}
