/*
 * Adapts the view model's loadLeaderboard into a plain no-argument function.
 */
package app.leaderboard.ui

/** Bound reference to [LeaderboardViewModel.loadLeaderboard]. */
class LoadLeaderboardRef(
    private val receiver: LeaderboardViewModel,
) : () -> Unit {
    override fun invoke() = receiver.loadLeaderboard()
}
