/*
 * Collects data events and refreshes the calendar controller whenever the data has changed.
 */
package app.calendar

import com.selvario.hr.CalendarController
import events.DataEvent
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshOnEventCollector(private val controller: CalendarController) :
    FlowCollector<DataEvent> {
    override suspend fun emit(value: DataEvent) {
        onEvent(value)
    }

    private suspend fun onEvent(event: DataEvent) {
        // Every other kind of DataEvent passes through with no action.
        if (event is DataEvent.Changed) controller.refresh()
    }
}
