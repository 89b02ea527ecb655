/*
 * Click callback that reports a plan line under an "l-" prefixed id.
 */
package app.calendar

import com.selvario.hr.CalDay
import com.selvario.hr.PlanLine

internal class LineClickAction(private val onSelect : (String)->Unit, private val day : CalDay, private val line : Any?) : ()->Unit{
    override fun invoke() {
        onClick()
    }

    private fun onClick() {
        onSelect("l-${day.id}-${(line as PlanLine).id}")
    }
}
