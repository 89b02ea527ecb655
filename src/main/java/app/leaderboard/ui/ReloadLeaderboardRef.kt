/*
 * A no-argument function that calls loadLeaderboard on the view model it holds.
 */
package app.leaderboard.ui

internal class ReloadLeaderboardRef(private val receiver: LeaderboardViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.loadLeaderboard()
    }
}
