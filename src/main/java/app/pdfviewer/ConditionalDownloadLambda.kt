package app.pdfviewer

import androidx.compose.material3.at
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the state's a() action only when d() reports true.
 */
internal class ConditionalDownloadLambda(private val state: at) {
    suspend fun invoke(scope: CoroutineScope) {
        // When d() returns false this returns without calling a(), and nothing else runs.
        if (state.d()) {
            state.a()
        }
    }
}
