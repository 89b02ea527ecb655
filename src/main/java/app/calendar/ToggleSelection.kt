/*
 * Click handler that toggles one card's selection. It clears the shared key when the key already
 * holds prefix-dash-id, and otherwise sets the key to that value.
 */
package app.calendar

import X.MutableState
import com.selvario.hr.HrCard

internal class ToggleSelection(
    private val prefix: String,
    private val card: HrCard,
    private val selected: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        setSelectedKey(
            selected,
            if (
                getSelectedKey(selected) == "$prefix-${card.id}"
            ) {
                null
            } else {
                "$prefix-${card.id}"
            }
        )
    }
}
