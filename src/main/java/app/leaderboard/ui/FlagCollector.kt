package app.leaderboard.ui

import kotlinx.coroutines.flow.FlowCollector

/** Notifies the view model whenever the collected flag is true. */
class FlagCollector(
    private val viewModel: LeaderboardViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False emissions are ignored; every true emission, even a repeated one, calls the view
        // model.
        if (value) viewModel.onFlagTriggered()
    }
}
