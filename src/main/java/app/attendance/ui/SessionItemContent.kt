/*
 * Renders the session at an index via ClassSessionAction with a select handler, remembered per
 * onSelect and session so it is rebuilt only when either changes.
 */
package app.attendance.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.attendance.ClassSession

private class SessionItemContent(
    private val items: List<ClassSession>,
    private val onSelect: Function1<String, Unit>
) {

    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val s = items[index]
        val open = remember(onSelect, s) { SessionSelectAction(onSelect, s) }
        ClassSessionAction(s, open)
    }

}
