/*
 * Forwards the chosen date string unchanged to the view model's selectDate.
 */
package app.search.ui

internal class SelectDateRef(private val viewModel: SearchViewModel) : (String) -> Unit {
    override fun invoke(date: String) {
        viewModel.selectDate(date)
    }
}
