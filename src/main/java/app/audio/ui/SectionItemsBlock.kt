/*
 * Emits one lazy item per track of a single section into the LazyListScope passed to invoke. Item
 * keys come from TrackKey applied to index and track when TrackKey is non-null; otherwise no key
 * is given, and the content type is always null. Placeholder tracks show a loading row. Other
 * tracks show an audio row whose click reports the section and that row's index through
 * onTrackChange.
 */
package app.audio.ui

import androidx.compose.foundation.lazy.LazyListScope
import com.selvario.audio.AudioSection

/**
 * LazyListScope builder for one section's items.
 */
internal class SectionItemsBlock(
    private val section: AudioSection,
    private val highlightTitle: String,
    private val isPlaying: Boolean,
    private val onTrackChange: (AudioSection, Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val rows = section.tracks
        scope.apply {
            items(
                count = rows.size,
                key = TrackKey?.let { key -> { idx: Int -> key(idx, rows[idx]) } },
                contentType = { idx ->
                    rows[idx]
                    null
                },
            ) { idx ->
                val track = rows[idx]
                if (track.isPlaceholder) {
                    LoadingPlaceholderRow()
                } else {
                    audioRow(
                        track = track,
                        isCurrent = !track.isPlaceholder && track.title == highlightTitle,
                        isPlaying = isPlaying,
                        onClick = { onTrackChange(section, idx) },
                    )
                }
            }
        }
    }
}
