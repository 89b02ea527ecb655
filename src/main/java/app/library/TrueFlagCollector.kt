/*
 * Collects a Boolean flow, calling viewModel.refresh for each true value and ignoring false.
 */
package app.library

import kotlinx.coroutines.flow.FlowCollector

internal class TrueFlagCollector(
    private val viewModel: LibraryViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) viewModel.refresh()
    }
}
