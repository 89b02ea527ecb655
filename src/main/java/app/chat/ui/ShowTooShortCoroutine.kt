/*
 * Shows one fixed recording hint; showSnackbar suspends the caller until that snackbar is
 * dismissed.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState

internal class ShowTooShortCoroutine(private val snackbarState: SnackbarHostState) {
    suspend fun startCoroutine() {

        snackbarState.showSnackbar(
            message = "Too short. Tap the mic to record, or hold it and let go to send"
        )
    }
}
