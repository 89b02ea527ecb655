/*
 * Renders the live class at a lazy-list index via liveRow, passing the class details and whether
 * its prefixed key matches the selection.
 */
package app.attendance.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.attendance.LiveClass
import com.selvario.attendance.MyClasses

class LiveClassItem(
    private val items: List<LiveClass>,
    private val classes: MyClasses,
    private val selectedKey: String?,
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        // Throws if the index falls outside items.
        val lc = items[index]
        // Live classes are selected under a "live-" prefixed key.
        liveRow(lc, classes.details(), "live-${lc.id()}" == selectedKey)
    }
}
