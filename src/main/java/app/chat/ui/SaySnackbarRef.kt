/*
 * Binds a coroutine scope and a snackbar host to say, so callers pass only the message text.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class SaySnackbarRef(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : (String) -> Unit {
    override fun invoke(message: String) = say(scope, snackbar, message)
}
