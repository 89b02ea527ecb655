/*
 * Supplies three ready-made composable lambdas, each drawing a single icon with its own size and
 * tint. The public fields only forward to private renderers and keep no state, so a caller simply
 * invokes one inside its own composition.
 */
package app.dashboard.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icon.drawIcon

/**
 * All preview fields share this no-argument, no-result composable shape, so a caller can hold any
 * of them under one type.
 */
private typealias PreviewRenderer = @Composable () -> Unit

object DirectVideoComponentSingletons {
    val firstPreview: PreviewRenderer = { renderPreviewOne() }
    val secondPreview: PreviewRenderer = { renderPreviewTwo() }
    val thirdPreview: PreviewRenderer = { renderPreviewThree() }

    @Composable
    private fun renderPreviewOne() {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            drawIcon(
                icon = R.u.a(M.a.d.a),
                modifier = Modifier.size(40.dp),
                tint = aA.o_2.a.e()
            )
        }
    }

    @Composable
    private fun renderPreviewTwo() {
        // Unlike the other two renderers, no full-width centering Box wraps this 24 dp icon, so
        // where it lands depends on the caller's layout.
        drawIcon(
            icon = P.v.a(M.a.a.a()),
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.q()
        )
    }

    @Composable
    private fun renderPreviewThree() {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            drawIcon(
                icon = P.aw.a(M.a.a.a()),
                modifier = Modifier.size(48.dp),
                tint = aA.o_2.a.a()
            )
        }
    }
}
