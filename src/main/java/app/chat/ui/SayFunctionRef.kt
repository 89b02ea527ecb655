/*
 * Wraps say as a (String) -> Unit, so a caller supplies only the text while the held scope and
 * snackbar state are reused on each call.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class SayFunctionRef(
    private val scope: CoroutineScope,
    private val snackbarState: SnackbarHostState
) : (String) -> Unit {
    fun sayMessage(toast: String) {
        say(
            scope = scope,
            snackbar = snackbarState,
            toast = toast
        )
    }

    override fun invoke(p1: String) = sayMessage(p1)
}
