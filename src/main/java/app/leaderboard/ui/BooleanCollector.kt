package app.leaderboard.ui

import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector<Boolean> that calls viewModel.refresh() when true is emitted. */
internal class BooleanCollector(private val viewModel: LeaderboardViewModel) : FlowCollector<Boolean> {
    /**
     * Every true triggers a refresh; repeated trues are not collapsed.
     */
    override suspend fun emit(value: Boolean) {
        if (value) viewModel.refresh()
    }
}
