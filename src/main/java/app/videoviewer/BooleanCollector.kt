/*
 * Flow collector that runs action once for each emitted true and ignores every false.
 */
package app.videoviewer

import kotlinx.coroutines.flow.FlowCollector

class BooleanCollector(private val action: () -> Unit) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onValue(value)
    }

    private fun onValue(value: Boolean) {
        if (value) action()
    }
}
