/*
 * Draws a dashboard card: a rounded surface whose content is a fixed-size box with a CardIndicator
 * centered in it. The public card lambda renders the surface and passes the private box lambda as
 * its content, so each lambda is built once when the object initializes and is then reused.
 */
package app.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.progress.LiteShadows
import app.widgets.CardIndicator

internal object DashboardComposableSingletons {

    val cardContentLambda: @Composable () -> Unit = {
        renderCardContent()
    }

    private val boxContentLambda: @Composable () -> Unit = {
        renderBoxContent()
    }

    @Composable
    private fun renderCardContent() {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp,
            shadowElevation = LiteShadows.resolveElevation(6.dp),
            content = boxContentLambda
        )
    }

    @Composable
    private fun renderBoxContent() {
        Box(
            modifier = Modifier
                .size(96.dp)
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            CardIndicator(
                modifier = Modifier
            )
        }
    }
}
