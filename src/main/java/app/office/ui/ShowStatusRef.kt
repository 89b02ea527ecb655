/*
 * Adapts say into a plain String callback bound to one scope and one snackbar host, like
 * SayMessageRef.
 */
package app.office.ui

import androidx.compose.material3.SnackbarHostState
import app.chat.ui.say
import kotlinx.coroutines.CoroutineScope

private class ShowStatusRef(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : (String) -> Unit {
    override fun invoke(message: String) {
        say(scope, snackbar, message)
    }
}
