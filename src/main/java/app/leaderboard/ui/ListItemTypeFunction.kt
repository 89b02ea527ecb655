package app.leaderboard.ui

import com.selvario.models.LeaderboardEntry

/** Applies the type selector to the item at the given index. */
class ListItemTypeFunction(
    private val typeSelector: (LeaderboardEntry) -> Any?,
    private val items: List<LeaderboardEntry>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; a null type passes through unchanged.
     */
    override fun invoke(index: Int) = typeSelector(items[index])
}
