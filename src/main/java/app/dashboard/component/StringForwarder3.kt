/*
 * Function object forwarding its single string argument unchanged to onEvent.
 */
package app.dashboard.component

internal class StringForwarder3(
    private val onEvent: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(p1: String) = onEvent(p1)
}
