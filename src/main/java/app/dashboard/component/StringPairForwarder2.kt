/*
 * Passes both non-null strings, in their order, to onEvent unchanged.
 */
package app.dashboard.component

internal class StringPairForwarder2(
    private val onEvent: (String, String) -> Unit,
) : (String, String) -> Unit {
    override fun invoke(
        p1: String,
        p2: String,
    ) = onEvent(p1, p2)
}
