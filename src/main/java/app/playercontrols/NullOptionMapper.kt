/*
 * Function object that drops its argument and always returns null.
 */
package app.playercontrols

private class NullOptionMapper : (Any?) -> Nothing? {
    override fun invoke(x: Any?) = null
}
