/*
 * Builds a string collector that ignores every value that differs from the query; on a match it
 * passes the size of store.c(query) to counter.setMemberCount.
 */
package app.chat.ui

import X.ay_2
import com.selvario.chat.ChatStore
import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionNaming")
internal fun SearchResultCollector(
    query: String,
    store: ChatStore,
    counter: ay_2,
): FlowCollector<String> = FlowCollector { value ->
    if (value == query) {
        val matches = store.c(query)
        counter.setMemberCount(matches.size)
    }
}
