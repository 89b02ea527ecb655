/*
 * Exposes one composable lambda that draws a small icon and the literal text "Locked" side by side
 * in a padded row. Both use the same tint expression, so the icon and the text share one color.
 */
package app.dashboard.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icon.drawIcon
import com.selvario.components.text.STextView

private typealias NotePreviewRenderer = @Composable () -> Unit

object NoteComponentSingletons {
    val preview: NotePreviewRenderer = { renderLockedNote() }

    @Composable
    private fun renderLockedNote() {
        // The row adds 12 dp of padding horizontally and 6 dp vertically, puts 4 dp between the
        // icon and the text, and centers both on the same vertical line.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            drawIcon(
                icon = P.ah.a(M.a.a.a()),
                modifier = Modifier.size(16.dp),
                tint = aA.o_2.a.a()
            )
            STextView(
                text = "Locked",
                style = MaterialTheme.typography.o().copy(
                    fontWeight = bf.u.a.i()
                ),
                textColor = aA.o_2.a.a()
            )
        }
    }
}
