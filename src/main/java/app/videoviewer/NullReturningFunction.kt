/*
 * Singleton function object that ignores its argument and always returns null.
 */
package app.videoviewer

internal object NullReturningFunction : (Any?) -> Any? {
    public override fun invoke(item: Any?): Any? {
        return null
    }
}
