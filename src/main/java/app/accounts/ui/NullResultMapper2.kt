/*
 * Accepts any argument, discards it, and returns null on every call.
 */
package app.accounts.ui

internal object NullResultMapper2 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
