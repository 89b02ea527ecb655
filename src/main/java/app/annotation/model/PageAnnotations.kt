/*
 * Groups one page's strokes, highlights and text boxes in snapshot state lists, so Compose readers
 * recompose when items are added or removed.
 */
package app.annotation.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/** All annotation items for one page. */
class PageAnnotations {
    val strokes: SnapshotStateList<PageStroke> = mutableStateListOf()
    val highlights: SnapshotStateList<PageHighlight> = mutableStateListOf()
    val textBoxes: SnapshotStateList<PageTextBox> = mutableStateListOf()
}
