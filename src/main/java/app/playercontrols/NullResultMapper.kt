/*
 * Function object that ignores whatever it is given and always returns null.
 */
package app.playercontrols

private class NullResultMapper : (Any?) -> Nothing? {
    override fun invoke(x: Any?) = null
}
