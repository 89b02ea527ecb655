/*
 * Draws an initial for the request's name, using the fallback name when the name is empty or only
 * whitespace.
 */
package app.calendar

import X.Composer
import com.selvario.hr.HrRequest
import staff.ui.initial

internal class RequestTextContent(
    private val request: HrRequest
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        val name = request.name
            .ifBlank {
                request.fallbackName
            }
        initial(name, bl.f.d(38), p1, 48, 0)
    }
}
