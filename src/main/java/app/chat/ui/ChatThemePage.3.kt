package app.chat.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import com.selvario.chat.ThemeCatalog

/** Horizontal strip of bubble-colour swatches. The rainbow swatch stands for the default (null). */
@Composable
fun BubbleColours(selected: String?, onPick: (String?) -> Unit) {
    // Each bubble theme has a light and a dark variant; pick by the current surface.
    val isDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f

    // Horizontal scroll keeps every swatch reachable when the catalogue is wider than the screen.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // ── Default swatch ──
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The list starts and ends on the same colour so the sweep closes without a visible
            // seam where 360° meets 0°.
            val rainbow = Brush.sweepGradient(
                listOf(
                    Color(0xFFFF5C8A),
                    Color(0xFFFFB347),
                    Color(0xFF2EC5FF),
                    Color(0xFF6A11CB),
                    Color(0xFFFF5C8A)
                )
            )
            // A null selection means no bubble theme is chosen, so only this swatch shows as
            // selected, and picking it passes null back.
            BubbleSwatch(rainbow, selected == null, { onPick(null) })
            Text(
                "Theme's",
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.labelSmall
            )
        }

        // ── One swatch per bubble theme ──
        for (bubble in ThemeCatalog.current().bubbles) {
            val mode = if (isDark) bubble.dark else bubble.light
            // When parseHexColor returns null the swatch shows gray. A flat swatch is still built
            // as a two-stop gradient of one colour so BubbleSwatch always receives a Brush.
            val start = parseHexColor(mode.bubbleColor) ?: Color.Gray
            // Two-colour gradient when an end colour is set, otherwise a flat swatch.
            val brush = parseHexColor(mode.bubbleGradientEnd)?.let { end ->
                Brush.verticalGradient(listOf(start, end))
            } ?: Brush.linearGradient(listOf(start, start))

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Selection is matched by key, so two themes sharing a key would both show as
                // selected.
                BubbleSwatch(brush, selected == bubble.key, { onPick(bubble.key) })
                Text(
                    bubble.name,
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
