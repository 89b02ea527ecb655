/*
 * Renders one row of a lazy chapter list as a Compose lambda object: it folds change flags for the
 * item scope and row index into a dirty mask, then either skips the group or draws the row.
 * Drawing looks up the chapter by index, marks it selected by its position in chapters, reuses or
 * builds a remembered click callback, and hands these to ShowChapterItem with an animated item
 * modifier.
 */
package app.videoviewer.components

import Z.Composer
import Z.isTraceInProgress
import Z.sourceInformation
import Z.sourceInformationMarkerEnd
import Z.sourceInformationMarkerStart
import Z.traceEventEnd
import Z.traceEventStart
import ar.Modifier
import com.selvario.models.VideoChapterItem
import f.spring
import f.tween
import q.LazyItemScope

class ChapterItemContent(
    private val items: List<VideoChapterItem>,
    private val chapters: List<VideoChapterItem>,
    private val selectedIndex: Int,
    private val onChapterSelected: (VideoChapterItem) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // If the caller's bits for itemScope are unset, the composer is asked, and 4 (changed) or
        // 2 (same) is recorded.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(itemScope)) 4 else 2)
        }
        // The same check for index uses bits 0x30, recording 32 (changed) or 16 (same).
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked bits equal 146, a value that includes the
        // "same" marks 2 and 16 set above.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // An index outside items throws here.
            val item = items[index]
            composer.startReplaceGroup(2017268739)
            sourceInformation(composer, "CN(chapter)*661@24844L45,658@24734L475:ChapterBookmarkSheet.kt#atcsn0")
            // indexOf compares by equals and returns the first match, so with duplicate chapters
            // only the first can be selected; a chapter missing from chapters gives -1.
            val isSelected = chapters.indexOf(item) == selectedIndex

            // Reuse the remembered click callback unless the handler or the chapter changed
            sourceInformationMarkerStart(composer, -1043300274, "CC(remember):ChapterBookmarkSheet.kt#9igjgp")
            val invalid = composer.changed(onChapterSelected) or composer.changedInstance(item)
            val cached = composer.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val onItemClick = (
                if (!invalid && cached !== Composer.Empty) {
                    cached
                } else {
                    val callback = ChapterTimeCallback({ _ -> onChapterSelected(item) }, item)
                    composer.updateRememberedValue(callback)
                    callback
                }
            ) as () -> Unit
            sourceInformationMarkerEnd(composer)

            ShowChapterItem(
                item,
                isSelected,
                onItemClick,
                with(itemScope) {
                    // Rows fade in over 200 ms and move on a spring with damping ratio 1 and
                    // stiffness 1500.
                    Modifier.animateItem(
                        fadeInSpec = tween(200),
                        placementSpec = spring(1f, 1500f),
                    )
                },
                composer,
                0,
                0,
            )
            // This closes the group opened by startReplaceGroup, so both calls must stay paired.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
