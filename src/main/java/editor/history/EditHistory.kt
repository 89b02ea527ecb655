/*
 * Keeps a fixed set of pages, each holding primary items, secondary items and markers, and records
 * each change as an EditAction so it can be undone and redone. Every recorded action goes through
 * push, which adds it to the undo stack and empties the redo stack, so a new edit discards any
 * redo history. undo pops an action, reverts it and moves it to the redo stack; redo pops it back,
 * applies it and returns it to the undo stack. Both stacks are Compose snapshot lists, so UI code
 * reading canUndo or canRedo recomposes when they change.
 */
package editor.history

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import model.Marker
import model.PageSlot
import model.PrimaryItem
import model.SecondaryItem

/**
 * 編輯歷史管理，支援多頁 Undo/Redo。
 */
class EditHistory(pageCount: Int) {
    /**
     * The page count is fixed at construction; single-item actions index pages directly and throw
     * on a bad index, while batch actions use getOrNull and skip unknown pages.
     */
    val pages: List<PageSlot> = List(pageCount) { PageSlot() }
    private val undoStack: SnapshotStateList<EditAction> = mutableStateListOf()
    private val redoStack: SnapshotStateList<EditAction> = mutableStateListOf()

    val canUndo: Boolean get() = undoStack.isNotEmpty()

    val canRedo: Boolean get() = redoStack.isNotEmpty()

    /**
     * The item is added to the page first and then recorded, so undo can remove it by equality.
     */
    fun onImport(pageIndex: Int, primaryItem: PrimaryItem) {
        pages[pageIndex].primaries.add(primaryItem)
        push(EditAction.PrimaryInsert(pageIndex, primaryItem))
    }

    fun onImport(pageIndex: Int, secondaryItem: SecondaryItem) {
        pages[pageIndex].secondaries.add(secondaryItem)
        push(EditAction.SecondaryInsert(pageIndex, secondaryItem))
    }

    fun onBatchImport(
        primaries: Map<Int, List<PrimaryItem>>,
        secondaries: Map<Int, List<SecondaryItem>>,
    ) {
        // Nothing is recorded when every list is empty or both maps are empty, e.g. mapOf(0 to
        // emptyList()) for both, so the redo stack survives. The pages are not changed here; only
        // the action is pushed.
        if (primaries.values.all { it.isEmpty() } && secondaries.values.all { it.isEmpty() }) return
        push(EditAction.BatchInsert(primaries, secondaries))
    }

    fun onImport(
        pageIndex: Int,
        primaryItems: List<PrimaryItem>,
        secondaryItems: List<SecondaryItem>,
    ) {
        // Wraps the two lists in single-entry maps keyed by the same page.
        onBatchImport(
            primaries = mapOf(pageIndex to primaryItems),
            secondaries = mapOf(pageIndex to secondaryItems),
        )
    }

    fun undo() {
        // removeLastOrNull returns null on an empty stack, so undo with no history does nothing.
        val action = undoStack.removeLastOrNull() ?: return
        revert(action)
        redoStack.add(action)
    }

    fun redo() {
        val action = redoStack.removeLastOrNull() ?: return
        apply(action)
        undoStack.add(action)
    }

    /** 清空所有頁面；原本有內容時記錄快照以便復原，否則清空歷史。 */
    fun reset() {
        // The lists are copied with toList before the clear below, so the recorded snapshot keeps
        // the old contents.
        val primaries = pages.mapIndexed { index, slot -> index to slot.primaries.toList() }.toMap()
        val secondaries = pages.mapIndexed { index, slot -> index to slot.secondaries.toList() }.toMap()
        val markers = pages.mapIndexed { index, slot -> index to slot.markers.toList() }.toMap()

        val hadVisibleContent =
            primaries.values.any { it.isNotEmpty() } ||
                    secondaries.values.any { it.isNotEmpty() } ||
                    markers.values.any { it.isNotEmpty() }

        pages.forEach {
            it.primaries.clear()
            it.secondaries.clear()
            it.markers.clear()
        }

        // Clearing empty pages records nothing and also drops both stacks, so undo cannot restore
        // anything from before this point.
        if (hadVisibleContent) {
            push(EditAction.BatchSnapshot(primaries, secondaries, markers))
        } else {
            undoStack.clear()
            redoStack.clear()
        }
    }

    private fun push(action: EditAction) {
        undoStack.add(action)
        redoStack.clear()
    }

    private fun revert(action: EditAction) {
        when (action) {
            is EditAction.PrimaryInsert -> {
                // remove takes out only the first element equal to the recorded item.
                pages[action.pageIndex].primaries.remove(action.primaryItem)
            }

            is EditAction.SecondaryInsert -> {
                pages[action.pageIndex].secondaries.remove(action.secondaryItem)
            }

            is EditAction.BatchInsert -> {
                // removeAll drops every element equal to any listed item on that page.
                action.primaries.forEach { (page, items) ->
                    pages.getOrNull(page)?.primaries?.removeAll(items)
                }
                action.secondaries.forEach { (page, items) ->
                    pages.getOrNull(page)?.secondaries?.removeAll(items)
                }
            }

            is EditAction.MarkerRemove -> {
                // Reverting a MarkerRemove removes the marker, and applying it adds the marker
                // again.
                pages[action.pageIndex].markers.remove(action.marker)
            }

            is EditAction.MarkerAdd -> {
                pages[action.pageIndex].markers.add(action.marker)
            }

            is EditAction.MarkerReplace -> {
                // Undo puts the before marker back in place of the after marker; apply swaps the
                // other way.
                replaceMarker(action.pageIndex, action.after, action.before)
            }

            is EditAction.BatchSnapshot -> {
                // Restored items are appended after whatever the pages hold now.
                action.primaries.forEach { (page, items) -> pages.getOrNull(page)?.primaries?.addAll(items) }
                action.secondaries.forEach { (page, items) -> pages.getOrNull(page)?.secondaries?.addAll(items) }
                action.markers.forEach { (page, items) -> pages.getOrNull(page)?.markers?.addAll(items) }
            }
        }
    }

    private fun apply(action: EditAction) {
        when (action) {
            is EditAction.PrimaryInsert -> {
                pages[action.pageIndex].primaries.add(action.primaryItem)
            }

            is EditAction.SecondaryInsert -> {
                pages[action.pageIndex].secondaries.add(action.secondaryItem)
            }

            is EditAction.BatchInsert -> {
                action.primaries.forEach { (page, items) ->
                    pages.getOrNull(page)?.primaries?.addAll(items)
                }
                action.secondaries.forEach { (page, items) ->
                    pages.getOrNull(page)?.secondaries?.addAll(items)
                }
            }

            is EditAction.MarkerRemove -> {
                pages[action.pageIndex].markers.add(action.marker)
            }

            is EditAction.MarkerAdd -> {
                pages[action.pageIndex].markers.remove(action.marker)
            }

            is EditAction.MarkerReplace -> {
                replaceMarker(action.pageIndex, action.before, action.after)
            }

            is EditAction.BatchSnapshot -> {
                // Redoing a snapshot clears every page, whatever the snapshot maps hold.
                pages.forEach {
                    it.primaries.clear()
                    it.secondaries.clear()
                    it.markers.clear()
                }
            }
        }
    }

    /**
     * Matches by id rather than equality; with no match or no such page the list stays unchanged,
     * e.g. target id absent gives idx −1 and no write.
     */
    private fun replaceMarker(pageIndex: Int, target: Marker, replacement: Marker) {
        val markers = pages.getOrNull(pageIndex)?.markers ?: return
        val idx = markers.indexOfFirst { it.id == target.id }
        if (idx >= 0) markers[idx] = replacement
    }
}
