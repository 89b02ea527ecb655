/*
 * Draws one lazy-list row of a section's tracks as an audio card. The caller supplies the row
 * index, and a click reports the section together with that index.
 */
package app.audio.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.audio.AudioSection
import com.selvario.audio.AudioTrack

class SectionItemContentAlt(
    private val list: List<AudioTrack>,
    private val currentId: String,
    private val highlighted: Boolean,
    private val onIndexClick: (AudioSection, Int) -> Unit,
    private val section: AudioSection,
) {
    @Composable
    fun itemContent(scope: LazyItemScope, index: Int) {
        // The index must lie within list, or this read throws.
        val track = list[index]
        // An unavailable track is never marked current, even when its id equals currentId.
        val isCurrent = (!track.isUnavailable) && (track.id == currentId)
        val isHighlighted = highlighted
        // The lambda is rebuilt only when the callback, section or index changes, so recomposing
        // with the same inputs keeps the same lambda.
        val onClick =
            remember(onIndexClick, section, index) {
                { onIndexClick(section, index) }
            }
        AudioParts.audioCard(
            track = track,
            isCurrent = isCurrent,
            highlighted = isHighlighted,
            onClick = onClick,
        )
    }
}
