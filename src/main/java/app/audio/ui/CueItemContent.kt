/*
 * Draws one cue as a full-width tappable text row and styles it by comparing its index with the
 * integer held in provider. Tapping a row passes that cue to onSeek. Because provider.value is
 * read during composition, rows restyle when that state changes.
 */
package app.audio.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.audio.AudioCue

internal class CueItemContent(
    private val cues: List<AudioCue>,
    private val onSeek: (AudioCue) -> Unit,
    private val provider: State<Int>,
) {
    @Composable
    fun LazyItemScope.itemContent(index: Int) {
        // The index must lie within cues, or this lookup throws.
        val cue = cues[index]
        val current = index == provider.value
        Text(
            text = cue.text,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable(onClickLabel = "Play from here") { onSeek(cue) }
                .padding(horizontal = 0.dp, vertical = 7.dp),
            color = when {
                // With provider.value 4, row 4 gets base color at 21sp SemiBold, rows 0 to 3 get
                // muted, and rows 5 onward get dim.
                current -> PlayerColors.baseColor
                index < provider.value -> PlayerColors.mutedColor
                else -> PlayerColors.dimColor
            },
            fontSize = if (current) 21.sp else 18.sp,
            fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal,
            lineHeight = 28.sp,
        )
    }
}
