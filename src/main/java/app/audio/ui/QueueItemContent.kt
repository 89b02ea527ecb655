/*
 * Draws one queue row for a given index, taking the track from tracks and the current position and
 * play state from queue. The highlight, the art overlay, the title color and the close button all
 * depend on whether index equals queue.currentIndex. Clicking the row runs an object built from
 * controls and index, and each non-current row adds a close button that runs another such object.
 * Both objects are remembered per controls and index, so recomposition reuses them.
 */
package app.audio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.audio.AudioTrack
import com.selvario.audio.DurationFormatter
import com.selvario.audio.PlayQueue

class QueueItemContent(
    private val tracks: List<AudioTrack>,
    private val queue: PlayQueue,
    private val controls: PlayerControls,
    private val accent: Color
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // tracks[index] throws IndexOutOfBoundsException for an index outside tracks, so the
        // list's item count must match tracks.size.
        val track = tracks[index]
        // Only the row matching queue.currentIndex counts as current: it gets the highlight, the
        // accent title and the bars overlay, and it has no remove button.
        val isCurrent = index == queue.currentIndex
        // The callback is rebuilt when controls or index changes.
        val play = remember(controls, index) { MenuLambda(controls, index) }
        // clickable comes before background and padding, so the click area and the 6% white
        // highlight cover the whole row, padding included.
        Row(
            Modifier.fillMaxWidth()
                .clickable(onClickLabel = "Play " + track.title, onClick = play)
                .background(if (isCurrent) Color.White.copy(alpha = 0.06f) else Color.Transparent)
                .padding(horizontal = 16.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
                // A null or blank album falls back to the title, so an album of "  " uses the
                // track title as the art key.
                AudioArt(track.album.orEmpty().ifBlank { track.title }, track.artUri, Modifier.fillMaxSize(), RoundedCornerShape(11.dp))
                if (isCurrent) {
                    Box(
                        Modifier.fillMaxSize().clip(RoundedCornerShape(11.dp)).background(Color.Black.copy(alpha = 0.45f)),
                        contentAlignment = Alignment.Center,
                    ) { PlayingBars(queue.isPlaying, accent) }
                }
            }
            // weight(1f) gives the text the width left over after the art and the button, which
            // keeps the close button at the row's end.
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(
                    track.title, color = if (isCurrent) accent else PlayerColors.baseColor, fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // A blank artist is dropped: an artist and a duration give "<artist> · <duration>",
                // a blank artist only the duration, with no separator.
                val trackParts = listOfNotNull(track.artist.takeIf { !it.isBlank() }, DurationFormatter.format(track.duration / 1000))
                Text(trackParts.joinToString(" \u00b7 "), color = PlayerColors.dimColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Remove button, shown for every track but the current one
            if (!isCurrent) {
                // This remember sits inside the branch, so the object is dropped when the row
                // becomes current and is rebuilt when it stops being current.
                val remove = remember(controls, index) { SendLambda(controls, index) }
                Box(
                    Modifier.size(36.dp).clip(CircleShape).clickable(onClickLabel = "Remove " + track.title + " from the queue", onClick = remove),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon has no content description because the remove action is announced
                    // through the clickable's onClickLabel.
                    Icon(Icons.Rounded.Close, null, Modifier.size(18.dp), tint = PlayerColors.dimColor)
                }
            }
        }
    }
}
