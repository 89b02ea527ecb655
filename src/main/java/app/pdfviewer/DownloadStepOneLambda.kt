package app.pdfviewer

import androidx.compose.material3.at
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend callback that runs the captured state's b() action.
 */
internal class DownloadStepOneLambda(private val state: at) {
    suspend fun invoke(scope: CoroutineScope) {
        // Any exception from state.b() propagates to the caller, since nothing here catches it.
        state.b()
    }
}
