/*
 * Wraps a flow of position and count pairs so that each collector receives only the pairs
 * NearEndFilter forwards.
 */
package app.chat.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionNaming")
internal fun NearEndFlow(
    source: Flow<Pair<Int, Int>>,
): Flow<Pair<Int, Int>> = object : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        source.collect(NearEndFilter(collector))
    }
}
