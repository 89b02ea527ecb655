/*
 * Function object that ignores its argument and always returns null.
 */
package staff.ui

internal object NullResultFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
