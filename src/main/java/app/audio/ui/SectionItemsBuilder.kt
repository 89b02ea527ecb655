/*
 * Adds one lazy-list row per track of a section, drawn as hero cards whose clicks report the
 * section and the row index.
 */
package app.audio.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import com.selvario.audio.AudioSection

class SectionItemsBuilder(
    private val section: AudioSection,
    private val currentId: String,
    private val highlighted: Boolean,
    private val onIndexClick: (AudioSection, Int) -> Unit,
) : (LazyListScope) -> Unit {
    fun build(scope: LazyListScope) {
        // Read once so that count, keys and row content all index the same list object.
        val list = section.tracks
        // Keys are title plus id with the index ignored, so title plus id must not repeat within a
        // section, since lazy lists reject duplicate keys.
        scope.items(
            count = list.size,
            key = { index -> TrackKeyFunction(index, list[index]) },
            contentType = { null },
            itemContent = { index ->
                val track = list[index]
                val isCurrent = track.id == currentId
                val isHighlighted = highlighted
                val onClick =
                    remember(onIndexClick, section, index) {
                        { onIndexClick(section, index) }
                    }
                AudioParts.audioHeroCard(
                    track = track,
                    isCurrent = isCurrent,
                    highlighted = isHighlighted,
                    onClick = onClick,
                )
            },
        )
    }
    override fun invoke(scope: LazyListScope) = build(scope)
}
