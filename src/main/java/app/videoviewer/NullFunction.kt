/*
 * Accepts any argument, null included, ignores it and always returns null.
 */
package app.videoviewer

object NullFunction {
    fun ignore(
        ignored: Any?,
    ): Nothing? {
        return null
    }
}
