/*
 * Supplies two composable lambdas, each drawing one icon centered in a full-width Box. The fields
 * only forward to private renderers and keep no state, so callers can invoke them inside their own
 * composition in any order.
 */
package app.dashboard.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import app.icon.drawIcon

private typealias SuccessStoryRenderer = @Composable () -> Unit

object SuccessStoryComponentSingletons {
    val firstPreview: SuccessStoryRenderer = { renderSuccessStoryFirst() }
    val secondPreview: SuccessStoryRenderer = { renderSuccessStorySecond() }

    @Composable
    private fun renderSuccessStoryFirst() {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            drawIcon(
                icon = R.v.a(M.a.d.a),
                modifier = Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.a()
            )
        }
    }

    @Composable
    private fun renderSuccessStorySecond() {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            drawIcon(
                icon = R.j.a(M.a.d.a),
                modifier = Modifier
                    .size(36.dp)
                    .rotate(180f),
                tint = aA.o_2.a.e()
            )
        }
    }
}
