/*
 * Renders the class at a lazy-list index via classRow, marking it selected when its id equals
 * selectedKey.
 */
package app.attendance.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.attendance.MyClass

class StudentClassItem(
    private val items: List<MyClass>,
    private val selectedKey: String?,
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        val mc = items[index]
        classRow(mc, mc.id() == selectedKey)
    }
}
