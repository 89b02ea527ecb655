/*
 * Function object that discards its argument and always returns null.
 */
package app.dashboard.component

object NullResultMapper2 : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
