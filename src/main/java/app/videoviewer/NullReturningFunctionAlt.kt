/*
 * Second singleton function that discards its argument and returns null every time.
 */
package app.videoviewer

internal object NullReturningFunctionAlt : (Any?) -> Any? {
    public override fun invoke(item: Any?): Any? {
        return null
    }
}
