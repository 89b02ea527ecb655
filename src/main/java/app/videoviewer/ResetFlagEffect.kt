/*
 * Suspend effect that sets the given flag back to false once the model read from the supplied
 * state is idle.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class ResetFlagEffect(
    private val theme: State<ForgotPasswordViewModel>,
    private val flag: MutableState<Boolean>
) {
    suspend fun invokeInScope(scope: CoroutineScope) {
        // All three checks must hold: the model is not loading, it has no error message, and
        // isVisible reports true for the flag.
        if (!currentTheme(theme).isLoading() && currentTheme(theme).errorMessage() == null && isVisible(flag)) {
            setFlag(flag, false)
        }
    }
}
