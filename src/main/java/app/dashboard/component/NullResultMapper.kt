/*
 * Function object that ignores its argument and always returns null.
 */
package app.dashboard.component

object NullResultMapper : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
