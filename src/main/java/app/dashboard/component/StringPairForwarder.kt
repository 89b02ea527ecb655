/*
 * Passes both arguments, the second possibly null, unchanged to onEvent.
 */
package app.dashboard.component

internal class StringPairForwarder(
    private val onEvent: (String, String?) -> Unit,
) : (String, String?) -> Unit {
    override fun invoke(
        p1: String,
        p2: String?,
    ) = onEvent(p1, p2)
}
