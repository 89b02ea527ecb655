/*
 * Function object that passes its single string unchanged to onEvent.
 */
package app.dashboard.component

internal class StringForwarder(
    private val onEvent: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(p1: String) = onEvent(p1)
}
