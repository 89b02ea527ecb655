/*
 * Collects a Boolean flow and asks the view model to refresh on each true value; false values do
 * nothing.
 */
package app.elberel

import kotlinx.coroutines.flow.FlowCollector

internal class BooleanEmitCollector(
    private val viewModel: ElbeRelViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) viewModel.refresh()
    }
}
