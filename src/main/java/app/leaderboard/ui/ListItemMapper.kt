/*
 * Returns function applied to list[index]. An index out of range throws IndexOutOfBoundsException.
 */
package app.leaderboard.ui

internal class ListItemMapper(private val function: (Any?) -> Any?, private val list: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = function(list[index])
}
