/*
 * Renders one entry of an outer lazy list by taking the section at the given index and mapping its
 * tracks through trackLocalizer. It then draws the section title and a block of tracks chosen by
 * the section's layout string. Layouts other than "list" fill a nested LazyColumn from
 * SectionItemsBlock, while "list" draws its rows directly. Click handlers are wrapped in small
 * action objects held with remember, so they keep their identity across recompositions while their
 * inputs stay the same.
 */
package app.audio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selvario.audio.AudioBookRepository
import com.selvario.audio.AudioSection
import com.selvario.audio.AudioTrack

// A lazy list inside the screen's lazy list needs a bounded height.
private val NestedListHeight = 360.dp

/** Per-item composable: localize the section's tracks, render Column with header + items. */
class AudioSectionItemContent(
    private val sections: List<AudioSection>,
    private val trackLocalizer: AudioBookRepository.TrackLocalizer,
    private val onSectionClick: (AudioSection) -> Unit,
    private val horizontalPadding: Dp,
    private val highlightTitle: String,
    private val isPlaying: Boolean,
    private val onTrackChange: (AudioSection, Int) -> Unit,
    private val onTrackClick: (AudioTrack) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside sections, so the outer list's item count must match
        // sections.size.
        val section = sections[index]
        // Localizes every track once and reuses that copy until section or trackLocalizer changes,
        // so recomposition does not map the tracks again.
        val localizedSection = remember(section, trackLocalizer) {
            section.copy(tracks = section.tracks.map(trackLocalizer::localize))
        }
        val renderSection = localizedSection
        Column(modifier = Modifier.fillMaxWidth()) {
            sectionTitle(
                text = renderSection.title,
                onClick = renderSection.onClick?.let {
                    // A handler is built only when the section defines onClick. It calls
                    // onSectionClick with the localized section; otherwise the title receives
                    // null.
                    remember(onSectionClick, renderSection) {
                        SectionClickAction(onSectionClick, renderSection)
                    }
                },
                modifier = Modifier.padding(horizontal = horizontalPadding),
            )
            // "hero" and any unmatched layout use a height-capped nested LazyColumn, differing
            // only in 14dp versus 12dp spacing. "list" composes every row at once, with horizontal
            // padding cut by 8dp and floored at zero: 20dp gives 12dp, and 6dp gives 0dp.
            when (renderSection.layout) {
                "hero" -> LazyColumn(
                    modifier = Modifier.heightIn(max = NestedListHeight),
                    contentPadding = PaddingValues(horizontal = horizontalPadding),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    content = remember(renderSection, highlightTitle, isPlaying, onTrackChange) {
                        // Remembering the builder keeps the same list content until the section,
                        // highlight title, playing state or callback changes.
                        SectionItemsBlock(
                            section = renderSection,
                            highlightTitle = highlightTitle,
                            isPlaying = isPlaying,
                            onTrackChange = onTrackChange,
                        )
                    },
                )
                "list" -> Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = (horizontalPadding - 8.dp).coerceAtLeast(0.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    renderSection.tracks.forEachIndexed { idx, track ->
                        audioRow(
                            track = track,
                            isCurrent = !track.isPlaceholder && track.title == highlightTitle,
                            isPlaying = isPlaying,
                            onClick = remember(onTrackChange, renderSection, idx) {
                                // Keyed by idx so each row keeps its own handler, which reports
                                // this section and the row's position.
                                SectionIndexClickAction(onTrackChange, renderSection, idx)
                            },
                            onTrackClick = remember(onTrackClick, track) {
                                TrackSelectAction(onTrackClick, track)
                            },
                        )
                    }
                }
                else -> LazyColumn(
                    modifier = Modifier.heightIn(max = NestedListHeight),
                    contentPadding = PaddingValues(horizontal = horizontalPadding),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = remember(renderSection, highlightTitle, isPlaying, onTrackChange) {
                        SectionItemsBlock(
                            section = renderSection,
                            highlightTitle = highlightTitle,
                            isPlaying = isPlaying,
                            onTrackChange = onTrackChange,
                        )
                    },
                )
            }
        }
    }
}
