/*
 * Constant mapper: whatever it is given, the result is null.
 */
package app.accounts.ui

private object NullResultMapper3 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
