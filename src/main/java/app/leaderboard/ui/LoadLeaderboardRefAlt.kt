package app.leaderboard.ui

/** Second bound reference to [LeaderboardViewModel.loadLeaderboard]. */
class LoadLeaderboardRefAlt(
    private val receiver: LeaderboardViewModel,
) : () -> Unit {
    /**
     * Behaves the same as LoadLeaderboardRef: each call reloads through the held view model.
     */
    override fun invoke() = receiver.loadLeaderboard()
}
