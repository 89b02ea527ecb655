/*
 * Click callback that reports a calendar entry under a prefixed id.
 */
package app.calendar

import com.selvario.hr.CalDay
import com.selvario.hr.CalEntry

internal class EntryClickAction(private val onSelect : (String)->Unit, private val day : CalDay, private val entry : Any?) : ()->Unit{
    override fun invoke() {
        onClick()
    }

    private fun onClick() {
        // Day 3 and entry 7 give "e-3-7"; a non-CalEntry entry throws only when clicked.
        onSelect("e-${day.id}-${(entry as CalEntry).id}")
    }
}
