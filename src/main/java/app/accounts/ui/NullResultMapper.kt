/*
 * Function object that ignores its argument and always returns null.
 */
package app.accounts.ui

internal object NullResultMapper : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
