/*
 * Renders the entry at a lazy list index with SendSheetPickedRow, casting it to SendSheetEntry,
 * which fails for null or other types.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class SendSheetItemContent(private val items: List<Any?>) {

    @Composable
    fun renderSendSheetItem(scope: LazyItemScope, index: Int) {
        val value = items[index] as SendSheetEntry
        SendSheetPickedRow(value = value)
    }

}
