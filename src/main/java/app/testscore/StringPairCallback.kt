/*
 * Forwards both strings, unchanged and in the same order, to the wrapped action.
 */
package app.testscore

internal class StringPairCallback(
    private val action: (String, String) -> Unit,
) : (String, String) -> Unit {

    override fun invoke(first: String, second: String) {
        action(first, second)
    }
}
