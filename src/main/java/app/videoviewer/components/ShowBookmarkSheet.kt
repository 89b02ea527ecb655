/*
 * Draws the bookmarks tab of the lesson viewer and its dialogs. bookmarkItems fills a lazy list
 * with an add row, at most one status item, one row per bookmark and an end spacer.
 * ShowBookmarkSheet draws a single row, BookmarkNoteSheet is the dialog for editing a note or
 * deleting the bookmark, and NotePreviewSheet shows a note in full. Only the retry button reaches
 * ChapterBookmarkViewModel directly, through LoadBookmarksRef; every other action goes back to the
 * caller through the callbacks.
 */
package app.videoviewer.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import app.videoviewer.BookmarkItemState
import app.videoviewer.BookmarkSheetState
import app.videoviewer.ChapterBookmarkViewModel

/**
 * One bookmark row: its time (click to play from there), its note (click to read it whole) and,
 * when [isVisible], the edit button that opens the note dialog.
 */
@Composable
fun ShowBookmarkSheet(
    item: BookmarkItemState,
    isVisible: Boolean,
    onClick: () -> Unit,
    onRename: () -> Unit,
    onDuration: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A missing time shows as 0:00. Minutes are not wrapped into hours, so 125 seconds gives
    // "2:05" and 3725 gives "62:05".
    val seconds = item.detail.seconds ?: 0L
    Row(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "%d:%02d".format(seconds / 60, seconds % 60),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.clickable(onClick = onDuration).padding(8.dp),
        )
        // A null note shows as empty, and the text is cut to one line; clicking it calls onRename.
        Text(
            item.detail.text ?: "",
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            modifier = Modifier.weight(1f).clickable(onClick = onRename).padding(8.dp),
        )
        // The edit button is drawn only when isVisible is true; otherwise the row has just the
        // time and the note.
        if (isVisible) IconButton(onClick = onClick) { ChapterBookmarkSheetComposables.editLabel() }
    }
}

/**
 * The bookmarks tab under the lesson video: the button that bookmarks the current moment, then the
 * rows ([LazyBookmarkItem], whose edit button opens the note sheet through [onEdit]), or the error
 * with a retry.
 */
fun LazyListScope.bookmarkItems(
    state: BookmarkSheetState,
    viewModel: ChapterBookmarkViewModel,
    onAdd: () -> Unit,
    onEdit: (BookmarkItemState) -> Unit,
    onOpenNote: (String) -> Unit,
    onSeek: (Long) -> Unit,
) {
    item(key = "bm-add") {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Bookmark this moment", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            IconButton(onClick = onAdd) { ChapterBookmarkSheetComposables.addBookmarkIcon() }
        }
    }
    when {
        // The when adds at most one of loading, error or empty. The bookmark rows below are added
        // in every case, so bookmarks already loaded stay listed while loading or after an error.
        state.isLoading -> item(key = "bm-loading") { CircularProgressIndicator(Modifier.padding(16.dp)) }
        state.error != null -> item(key = "bm-error") {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(state.error, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                // Retry hands the view model to a new LoadBookmarksRef, used directly as the click
                // handler.
                TextButton(onClick = LoadBookmarksRef(viewModel)) { ChapterBookmarkSheetComposables.retryLabel(this) }
            }
        }
        state.bookmarks.isEmpty() -> item(key = "bm-empty") {
            Text("No bookmarks yet.", modifier = Modifier.padding(16.dp))
        }
    }
    // One row builder serves every bookmark and is indexed per item.
    val rows = LazyBookmarkItem(state.bookmarks, true, onEdit, onOpenNote, onSeek)
    // Keys are "bm-" plus the bookmark id, so two bookmarks with the same id would break the lazy
    // list.
    items(state.bookmarks.size, key = { "bm-" + state.bookmarks[it].detail.id }) { index -> with(rows) { itemContent(index) } }
    item(key = "bm-end") { ChapterBookmarkSheetComposables.bookmarkSpacer(this) }
}

/** The note dialog of one bookmark: write its note, save it, or delete the bookmark. */
@Composable
fun BookmarkNoteSheet(
    item: BookmarkItemState,
    error: String?,
    onSave: (String) -> Unit,
    onDelete: (String) -> Unit,
    onClearError: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The draft is keyed on item, so it resets to that bookmark's note whenever a different item
    // comes in; a null note starts as an empty draft.
    var text by remember(item) { mutableStateOf(item.detail.text.orEmpty()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { ChapterBookmarkSheetComposables.noteLabel() },
        text = {
            Column {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it; if (error != null) onClearError() },
                    placeholder = { ChapterBookmarkSheetComposables.describeHint() },
                    modifier = Modifier.fillMaxWidth(),
                )
                if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = { TextButton(onClick = { onSave(text) }) { Text("Save") } },
        dismissButton = {
            Row {
                // Delete passes the bookmark's id rather than the draft; the dialog does not close
                // itself, so the caller decides what happens next.
                IconButton(onClick = { onDelete(item.detail.id) }) { ChapterBookmarkSheetComposables.deleteLabel() }
                TextButton(onClick = onDismiss) { ChapterBookmarkSheetComposables.cancelButton(this) }
            }
        },
    )
}

/** The whole note of a bookmark, to read. */
@Composable
fun NotePreviewSheet(text: String, onDismiss: () -> Unit) {
    // Tapping outside the dialog and pressing Close both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { ChapterBookmarkSheetComposables.noteLabel() },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
}
