/*
 * A single shared function that ignores its argument and always returns null.
 */
package app.videoviewer

object NullVoidFunction : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
