package app.pdfviewer

import androidx.compose.material3.at
import kotlinx.coroutines.CoroutineScope

internal class DownloadStepThreeLambda(private val state: at) {
    suspend fun invoke(scope: CoroutineScope) {
        // Same body as DownloadStepOneLambda: only state.b() runs on the captured state.
        state.b()
    }
}
