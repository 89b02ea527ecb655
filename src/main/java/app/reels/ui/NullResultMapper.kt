/*
 * Function object that ignores its argument and always returns null.
 */
package app.reels.ui

object NullResultMapper : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
