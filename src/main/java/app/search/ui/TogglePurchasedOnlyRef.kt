/*
 * Adapts togglePurchasedOnly into a no-argument callback; each call toggles once.
 */
package app.search.ui

internal class TogglePurchasedOnlyRef(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.togglePurchasedOnly()
    }
}
