/*
 * Groups small stateless Compose pieces for a chapter and bookmark sheet: fixed English text
 * labels, three Material icons and two 16dp vertical spacers. Each function emits one element and
 * reads no state besides the current MaterialTheme. Callers place these pieces inside their own
 * rows and list items, in any order.
 */
package app.videoviewer.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ChapterBookmarkSheetComposables {

    @Composable
    fun cancelButton(scope: RowScope) {
        val label = "Cancel"
        Text(label)
    }

    @Composable
    fun retryLabel(scope: RowScope) {
        val label = "Retry"
        Text(label)
    }

    @Composable
    fun addBookmarkIcon() {
        val icon = Icons.Default.Add
        // Only the add icon is tinted with the theme's primary color and drawn at 24dp; the edit
        // and delete icons below are 15dp and keep the default tint.
        val tint = MaterialTheme.colorScheme.primary
        Icon(
            imageVector = icon,
            contentDescription = "Add bookmark at current position",
            modifier = Modifier.size(24.dp),
            tint = tint
        )
    }

    @Composable
    fun editLabel() {
        // Drawn as an icon with no visible text; the content description "Edit" is what
        // accessibility services announce for it.
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit",
            modifier = Modifier.size(15.dp)
        )
    }

    @Composable
    fun deleteLabel() {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete",
            modifier = Modifier.size(15.dp)
        )
    }

    @Composable
    fun noteLabel() {
        val label = "Note"
        Text(label)
    }

    @Composable
    fun describeHint() {
        val hint = "Describe this moment..."
        Text(hint)
    }

    @Composable
    fun chapterSpacer(scope: LazyItemScope) {
        // Same 16dp height as bookmarkSpacer, so the chapter and bookmark sections get equal gaps.
        Spacer(modifier = Modifier.height(16.dp))
    }

    @Composable
    fun bookmarkSpacer(scope: LazyItemScope) {
        Spacer(modifier = Modifier.height(16.dp))
    }

}
