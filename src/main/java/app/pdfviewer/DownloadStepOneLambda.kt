package app.pdfviewer

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend callback that closes the captured drawer.
 */
internal class DownloadStepOneLambda(private val state: DrawerState) {
    suspend fun invoke(scope: CoroutineScope) {
        // Any exception from state.close() propagates to the caller, since nothing here catches it.
        state.close()
    }
}
