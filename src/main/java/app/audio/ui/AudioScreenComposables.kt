/*
 * Exposes one cached lazy-list item lambda that draws a small spinner centered in a full-width,
 * padded box, such as a loading row at the end of a list.
 */
package app.audio.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.progress.CircularProgressIndicator

object AudioScreenComposables {
    /**
     * Created once with the object, so each read of lambda returns this same instance to the list.
     */
    private val cachedLambda: @Composable LazyItemScope.() -> Unit = @Composable {
        AudioScreenContent()
    }

    val lambda: (@Composable LazyItemScope.() -> Unit)
        get() = cachedLambda

    @Composable
    private fun LazyItemScope.AudioScreenContent() {
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.5.dp)
        }
    }
}
