/*
 * Accepts any argument, does nothing with it, and returns null.
 */
package staff.ui

object VoidResultLambdaCopy : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
