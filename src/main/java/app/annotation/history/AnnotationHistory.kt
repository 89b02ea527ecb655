/*
 * Keeps per-page annotation lists for a document, together with undo and redo stacks of EditAction
 * records. Each add or update method first changes the page lists and then pushes a matching
 * action, which empties the redo stack. Erase recording works differently: it only records
 * removals the caller has already made. undo pops the latest action, reverts it against the pages
 * and moves it to the redo stack, and redo does the reverse through reapplyAction.
 */
package app.annotation.history

import androidx.compose.runtime.mutableStateListOf
import app.annotation.model.PageAnnotations
import app.annotation.model.PageHighlight
import app.annotation.model.PageStroke
import app.annotation.model.PageTextBox

internal class AnnotationHistory(pageCount: Int) {
    /**
     * There is one PageAnnotations per page, fixed at construction. A pageIndex outside 0 until
     * pageCount throws in addStroke, addHighlight and addTextBox, but it is skipped wherever
     * getOrNull is used.
     */
    val pages: List<PageAnnotations> = List(pageCount) { PageAnnotations() }

    /**
     * These are snapshot state lists, so composables that read canUndo or canRedo recompose on
     * push, undo or redo. The last element is the most recent action.
     */
    private val undoStack = mutableStateListOf<EditAction>()
    private val redoStack = mutableStateListOf<EditAction>()

    val canUndo: Boolean get() = undoStack.isNotEmpty()
    val canRedo: Boolean get() = redoStack.isNotEmpty()

    fun addStroke(pageIndex: Int, stroke: PageStroke) {
        pages[pageIndex].strokes.add(stroke)
        pushAction(EditAction.AddStroke(pageIndex, stroke))
    }

    fun addHighlight(pageIndex: Int, highlight: PageHighlight) {
        pages[pageIndex].highlights.add(highlight)
        pushAction(EditAction.AddHighlight(pageIndex, highlight))
    }

    fun addTextBox(pageIndex: Int, box: PageTextBox) {
        pages[pageIndex].textBoxes.add(box)
        pushAction(EditAction.AddTextBox(pageIndex, box))
    }

    /**
     * If no box on the page has previous's id, the pages stay unchanged but the action is still
     * pushed.
     */
    fun updateTextBox(pageIndex: Int, previous: PageTextBox, next: PageTextBox) {
        replaceTextBox(pageIndex, previous, next)
        pushAction(EditAction.UpdateTextBox(pageIndex, previous, next))
    }

    /**
     * This method only records the erase. The strokes and highlights must already be gone from the
     * pages, because undo adds them back and redo removes them again. Example: {0 to [], 2 to []}
     * holds only empty lists, so nothing is pushed and the redo stack survives. Empty maps also
     * return early.
     */
    fun recordErase(
        removedStrokesByPage: Map<Int, List<PageStroke>>,
        removedHighlightsByPage: Map<Int, List<PageHighlight>>,
    ) {
        if (removedStrokesByPage.values.all { it.isEmpty() } &&
            removedHighlightsByPage.values.all { it.isEmpty() }
        ) {
            return
        }
        pushAction(EditAction.EraseBatch(removedStrokesByPage, removedHighlightsByPage))
    }

    fun recordEraseOnPage(
        pageIndex: Int,
        strokes: List<PageStroke>,
        highlights: List<PageHighlight>,
    ) {
        recordErase(
            removedStrokesByPage = mapOf(pageIndex to strokes),
            removedHighlightsByPage = mapOf(pageIndex to highlights),
        )
    }

    fun clearAll() {
        // toList copies each list so the snapshot outlives the clear below. Without the copy,
        // ClearAll would hold the emptied lists and undo would restore nothing.
        val allStrokes = pages.mapIndexed { i, p -> i to p.strokes.toList() }.toMap()
        val allHighlights = pages.mapIndexed { i, p -> i to p.highlights.toList() }.toMap()
        val allTextBoxes = pages.mapIndexed { i, p -> i to p.textBoxes.toList() }.toMap()

        val nothingToRemove = allStrokes.values.all { it.isEmpty() } &&
            allHighlights.values.all { it.isEmpty() } &&
            allTextBoxes.values.all { it.isEmpty() }

        pages.forEach {
            it.strokes.clear()
            it.highlights.clear()
            it.textBoxes.clear()
        }

        // Clearing already-empty pages records no action and resets the history instead.
        if (nothingToRemove) {
            undoStack.clear()
            redoStack.clear()
        } else {
            pushAction(EditAction.ClearAll(allStrokes, allHighlights, allTextBoxes))
        }
    }

    fun undo() {
        val action = undoStack.removeLastOrNull() ?: return
        revertAction(action)
        redoStack.add(action)
    }

    fun redo() {
        val action = redoStack.removeLastOrNull() ?: return
        reapplyAction(action)
        undoStack.add(action)
    }

    private fun pushAction(action: EditAction) {
        undoStack.add(action)
        // Any new edit discards redo history. Example: add A, add B, undo (redo now holds B), then
        // add C, and redo does nothing.
        redoStack.clear()
    }

    /**
     * Reverting an add removes the first element equal to the stored item. Restored erased or
     * cleared items are appended after what the page holds now, so their earlier list positions
     * are not kept.
     */
    private fun revertAction(action: EditAction) {
        when (action) {
            is EditAction.AddStroke ->
                pages[action.pageIndex].strokes.remove(action.stroke)

            is EditAction.AddHighlight ->
                pages[action.pageIndex].highlights.remove(action.highlight)

            is EditAction.AddTextBox ->
                pages[action.pageIndex].textBoxes.remove(action.box)

            is EditAction.DeleteTextBox ->
                pages[action.pageIndex].textBoxes.add(action.box)

            is EditAction.UpdateTextBox ->
                replaceTextBox(action.pageIndex, action.next, action.previous)

            is EditAction.EraseBatch -> {
                action.removedStrokesByPage.forEach { (pageIndex, strokes) ->
                    pages.getOrNull(pageIndex)?.strokes?.addAll(strokes)
                }
                action.removedHighlightsByPage.forEach { (pageIndex, highlights) ->
                    pages.getOrNull(pageIndex)?.highlights?.addAll(highlights)
                }
            }

            is EditAction.ClearAll -> {
                action.strokesByPage.forEach { (pageIndex, strokes) ->
                    pages.getOrNull(pageIndex)?.strokes?.addAll(strokes)
                }
                action.highlightsByPage.forEach { (pageIndex, highlights) ->
                    pages.getOrNull(pageIndex)?.highlights?.addAll(highlights)
                }
                action.textBoxesByPage.forEach { (pageIndex, boxes) ->
                    pages.getOrNull(pageIndex)?.textBoxes?.addAll(boxes)
                }
            }
        }
    }

    private fun reapplyAction(action: EditAction) {
        when (action) {
            is EditAction.AddStroke ->
                pages[action.pageIndex].strokes.add(action.stroke)

            is EditAction.AddHighlight ->
                pages[action.pageIndex].highlights.add(action.highlight)

            is EditAction.AddTextBox ->
                pages[action.pageIndex].textBoxes.add(action.box)

            is EditAction.DeleteTextBox ->
                pages[action.pageIndex].textBoxes.remove(action.box)

            is EditAction.UpdateTextBox ->
                replaceTextBox(action.pageIndex, action.previous, action.next)

            is EditAction.EraseBatch -> {
                // removeAll drops every element equal to any listed item, so copies equal to an
                // erased item go as well.
                action.removedStrokesByPage.forEach { (pageIndex, strokes) ->
                    pages.getOrNull(pageIndex)?.strokes?.removeAll(strokes)
                }
                action.removedHighlightsByPage.forEach { (pageIndex, highlights) ->
                    pages.getOrNull(pageIndex)?.highlights?.removeAll(highlights)
                }
            }

            is EditAction.ClearAll -> {
                pages.forEach {
                    it.strokes.clear()
                    it.highlights.clear()
                    it.textBoxes.clear()
                }
            }
        }
    }

    // Replaces the box whose id matches the target's id.
    private fun replaceTextBox(pageIndex: Int, target: PageTextBox, replacement: PageTextBox) {
        val boxes = pages.getOrNull(pageIndex)?.textBoxes ?: return
        // Matching by id lets undo find an edited box. It searches for next's id and puts previous
        // back into that same slot, so the box keeps its position.
        val index = boxes.indexOfFirst { it.id == target.id }
        if (index >= 0) {
            boxes[index] = replacement
        }
    }
}
