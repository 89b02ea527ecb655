/*
 * Function object that ignores its input and always returns null.
 */
package app.playercontrols

private class NullKeyMapper : (Any?) -> Nothing? {
    override fun invoke(x: Any?) = null
}
