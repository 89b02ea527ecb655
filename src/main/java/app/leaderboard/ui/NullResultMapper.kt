/*
 * Ignores its argument and always returns null, whatever value is passed.
 */
package app.leaderboard.ui

internal object NullResultMapper : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?): Nothing? = null
}
