/*
 * Binds one item to a selection callback as a no-argument click handler.
 */
package app.search.ui

internal class SearchItemClick(private val onSelect: (String) -> Unit, private val item: String) : () -> Unit {
    fun onClick() { onSelect(item) }

    override fun invoke() {
        onClick()
    }
}
