/*
 * Function object that ignores its argument and always returns null.
 */
package staff.ui

object NullLambda : (Any?) -> Nothing? {
    fun toNull(o: Any?): Nothing? = null
    override fun invoke(o: Any?): Nothing? = toNull(o)
}
