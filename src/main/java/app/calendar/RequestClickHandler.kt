/*
 * Click callback that passes the captured request's id to onSelect.
 */
package app.calendar

import com.selvario.hr.HrRequest

internal class RequestClickHandler(
    private val onSelect: (String) -> Unit,
    private val request: HrRequest
) : Function0<Unit> {
    override fun invoke() {
        onSelect(request.id)
    }
}
