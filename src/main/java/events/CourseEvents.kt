package events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Taps on course cards that don't open anything, for a screen to tell the user why. */
object CourseEvents {
    private val _unavailableClicks = MutableSharedFlow<String?>(extraBufferCapacity = 1)

    /** The titles of unavailable courses tapped. */
    val unavailableClicks: SharedFlow<String?> = _unavailableClicks.asSharedFlow()

    fun unavailableCourseClicked(title: String?) {
        _unavailableClicks.tryEmit(title)
    }
}
