/*
 * Draws one chip per audio track in a lazy list; taps always report the track itself, never null.
 */
package app.video.controls

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.hls.AudioTrack

class TrackRowRenderer(
    private val items: List<AudioTrack>,
    private val selected: AudioTrack?,
    private val onSelect: (AudioTrack) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Without an explicit selection the default track is marked.
        val isSelected = if (selected != null) selected == item else item.isDefault
        Chip(item.label, isSelected, onClick = { onSelect(item) })
    }
}
