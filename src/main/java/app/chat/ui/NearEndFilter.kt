package app.chat.ui

import kotlinx.coroutines.flow.FlowCollector

// Forwards only values whose position lies within 15 of the total count.
@Suppress("FunctionNaming")
internal fun NearEndFilter(
    downstream: FlowCollector<Pair<Int, Int>>,
): FlowCollector<Pair<Int, Int>> = FlowCollector { value ->
    val (first, count) = value
    // With count 100, first 85 and above pass. With count 0, nothing passes.
    if (count > 0 && first >= count - 15) {
        downstream.emit(value)
    }
}
