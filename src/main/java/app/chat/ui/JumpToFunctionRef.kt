/*
 * Wraps jumpTo as a (Long) -> Unit: each call forwards the held message list state, scope, list
 * state, last-read value and snackbar, plus the timestamp it is given.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import com.selvario.chat.ChatEntry
import kotlinx.coroutines.CoroutineScope

internal class JumpToFunctionRef(
    private val messages: State<List<ChatEntry>?>,
    private val scope: CoroutineScope,
    private val scrollState: LazyListState,
    private val lastRead: MutableLongState,
    private val snackbarState: SnackbarHostState
) : (Long) -> Unit {
    fun jumpTo(timestamp: Long) {

        jumpTo(
            messages = messages,
            scope = scope,
            listState = scrollState,
            lastRead = lastRead,
            snackbar = snackbarState,
            timestamp = timestamp
        )
    }

    /**
     * Invoking the object as a function runs jumpTo with the same timestamp.
     */
    override fun invoke(p1: Long) = jumpTo(p1)
}
