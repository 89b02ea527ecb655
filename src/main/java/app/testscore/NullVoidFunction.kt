/*
 * Ignores its argument and always returns null, typed as a nullable Void.
 */
package app.testscore

object NullVoidFunction : (Any?) -> Void? {

    override fun invoke(value: Any?): Void? {
        return null
    }
}
