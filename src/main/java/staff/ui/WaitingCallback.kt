package staff.ui

import com.selvario.staff.StaffTestWaiting

/** Hands the test id and title of [waiting] to [onSelect]. */
internal class WaitingCallback(
    private val onSelect: (String, String) -> Unit,
    private val waiting: StaffTestWaiting,
) : () -> Unit {

    /**
     * Reads testId and title when called, not when constructed.
     */
    override operator fun invoke() {
        onSelect(waiting.testId, waiting.title)
    }
}
