/*
 * Function object that discards its argument and always returns null.
 */
package app.playercontrols

private class NullItemMapper : (Any?) -> Nothing? {
    override fun invoke(x: Any?) = null
}
