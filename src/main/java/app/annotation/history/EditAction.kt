/*
 * Defines the records of annotation edits kept on the undo and redo stacks. Each record carries
 * what revert and reapply need to restore or repeat its change.
 */
package app.annotation.history

import app.annotation.model.PageHighlight
import app.annotation.model.PageStroke
import app.annotation.model.PageTextBox

sealed class EditAction {
    data class AddStroke(
        val pageIndex: Int,
        val stroke: PageStroke,
    ) : EditAction()

    data class AddHighlight(
        val pageIndex: Int,
        val highlight: PageHighlight,
    ) : EditAction()

    data class AddTextBox(
        val pageIndex: Int,
        val box: PageTextBox,
    ) : EditAction()

    data class DeleteTextBox(
        val pageIndex: Int,
        val box: PageTextBox,
    ) : EditAction()

    /**
     * previous and next should share an id, since replacement looks the box up by id in both
     * directions.
     */
    data class UpdateTextBox(
        val pageIndex: Int,
        val previous: PageTextBox,
        val next: PageTextBox,
    ) : EditAction()

    /**
     * Map keys are page indices, and the lists are page contents as they stood just before the
     * clear.
     */
    data class ClearAll(
        val strokesByPage: Map<Int, List<PageStroke>>,
        val highlightsByPage: Map<Int, List<PageHighlight>>,
        val textBoxesByPage: Map<Int, List<PageTextBox>>,
    ) : EditAction()

    data class EraseBatch(
        val removedStrokesByPage: Map<Int, List<PageStroke>>,
        val removedHighlightsByPage: Map<Int, List<PageHighlight>>,
    ) : EditAction()
}
