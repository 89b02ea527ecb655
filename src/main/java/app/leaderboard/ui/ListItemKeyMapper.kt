/*
 * Applies function to the list element at the given index. An index outside the list throws.
 */
package app.leaderboard.ui

internal class ListItemKeyMapper(private val function: (Any?) -> Any?, private val list: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = function(list[index])
}
