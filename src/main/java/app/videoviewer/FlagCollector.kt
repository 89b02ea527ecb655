/*
 * Collects a Boolean flow; false emissions do nothing, and each repeated true emission invokes the
 * callback again.
 */
package app.videoviewer

import kotlinx.coroutines.flow.FlowCollector

// Runs the callback each time the flow emits true.
internal class FlagCollector(private val onFlag: () -> Unit) : FlowCollector<Boolean> {
    public override suspend fun emit(exitLandscape: Boolean) {
        if (exitLandscape) {
            onFlag()
        }
    }
}
