/*
 * A single shared instance that ignores its argument and always returns null.
 */
package app.videoviewer.components

object NoOpFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
