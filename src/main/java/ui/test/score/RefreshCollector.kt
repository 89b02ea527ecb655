package ui.test.score

import iq.g

// Refresh trigger collector
internal  class RefreshCollector(private val viewModel: TestScoreViewModel) : g<Boolean> { override suspend fun emit(value: Boolean) { if (value) { viewModel.refresh() } } }
