/*
 * Function that ignores its argument and always returns null.
 */
package app.videoviewer

object NullResultFunction : (kotlin.Any?) -> kotlin.Nothing? {
    override fun invoke(p1: Any?) = null
}
