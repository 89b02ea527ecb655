/*
 * Binds one head to a callback, so a click with no arguments reports that head to onClick.
 */
package app.accounts.ui

import com.selvario.accounts.AccHead

internal class HeadClickAction(
    private val onClick: (AccHead) -> Unit,
    private val head: AccHead
) : Function0<Unit> {

    override fun invoke() {
        runClick()
    }

    fun runClick() {
        onClick.invoke(head)
    }
}
