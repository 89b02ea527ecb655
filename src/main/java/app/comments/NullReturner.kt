/*
 * Function object that ignores its argument and always returns null.
 */
package app.comments

object NullReturner : (Any?) -> Nothing? {

    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
