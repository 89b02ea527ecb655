/*
 * Draws one track row of a lazy list and asks for the next page when that row is the last loaded
 * one. The constructor holds the list, the selection and the paging flags that drawTrackItem reads
 * for each index.
 */
package app.audio.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.audio.AudioTrack

class TrackItemContent2(
    private val tracks: List<AudioTrack>,
    private val selectedId: String,
    private val enabled: Boolean,
    private val onTrackClicked: (AudioTrack) -> Unit,
    private val itemSpacing: Float,
    private val onTrackSelected: (AudioTrack) -> Unit,
    private val hasMore: Boolean,
    private val loadingMore: Boolean,
    private val pageTracks: List<AudioTrack>,
    private val onNextPage: () -> Unit,
) {
    @Composable
    fun LazyItemScope.drawTrackItem(index: Int) {
        val track = tracks[index]
        // A row is selected only when the ids match and the track is available. Side padding is
        // itemSpacing less 8 dp, floored at zero, so an itemSpacing of 6 gives 0 dp.
        AudioParts.audioRow(
            track = track,
            isSelected = !track.isUnavailable && track.id == selectedId,
            actionsEnabled = enabled,
            onClick = remember(onTrackClicked, track) { TrackClickAction2(onTrackClicked, track) },
            modifier = Modifier
                .padding(horizontal = (itemSpacing.dp - 8.dp).coerceAtLeast(0.dp))
                .widthIn(max = 900.dp),
            onIconClick = remember(onTrackSelected, track) { TrackSelectAction2(onTrackSelected, track) },
        )
        val last = index == pageTracks.lastIndex
        if (hasMore && !loadingMore && last) {
            // Keyed on pageTracks.size, so the request runs once for each list size and runs again
            // only after the list grows.
            LaunchedEffect(pageTracks.size) {
                onNextPage()
            }
        }
    }
}
