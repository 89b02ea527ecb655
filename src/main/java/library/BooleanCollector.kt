/*
 * Calls viewModel.refresh() for each true value. False values are ignored.
 */
package library

import kotlinx.coroutines.flow.FlowCollector

class BooleanCollector(private val viewModel: LibraryViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel.refresh()
        }
    }
}
