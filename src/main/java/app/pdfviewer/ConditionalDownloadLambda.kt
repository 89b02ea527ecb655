package app.pdfviewer

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

/**
 * Opens the drawer only when it is closed.
 */
internal class ConditionalDownloadLambda(private val state: DrawerState) {
    suspend fun invoke(scope: CoroutineScope) {
        // When the drawer is not closed this returns without opening it.
        if (state.isClosed) {
            state.open()
        }
    }
}
