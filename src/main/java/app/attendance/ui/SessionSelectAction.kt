/*
 * A no-argument action that passes its session's id to the select callback.
 */
package app.attendance.ui

import com.selvario.attendance.ClassSession

internal class SessionSelectAction(
    private val onSelect: Function1<String, Unit>,
    private val session: ClassSession
) : Function0<Unit> {

    override fun invoke() {
        onSelect(session.id())
    }

}
