/*
 * Renders the roll row at an index via RollRowItem, passing a flag true only if the session is
 * open and editable, the bare open flag, and onChange.
 */
package app.attendance.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.attendance.ClassSession
import com.selvario.attendance.RollRow

private class RollRowItemContent(
    private val items: List<RollRow>,
    private val session: ClassSession,
    private val onChange: Function2<String, String, Unit>
) {

    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val r = items[index]
        RollRowItem(r, session.isOpen() && session.isEditable(), session.isOpen(), onChange)
    }

}
