package app.pdfviewer

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class DownloadStepTwoLambda(private val state: DrawerState) {
    suspend fun invoke(scope: CoroutineScope) {
        // Same body as DownloadStepOneLambda: only state.close() runs on the captured state.
        state.close()
    }
}
