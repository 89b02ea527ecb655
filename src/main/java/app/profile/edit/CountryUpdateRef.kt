/*
 * Hands each country string it receives to the view model's country update.
 */
package app.profile.edit

class CountryUpdateRef(
    val viewModel: EditProfileViewModel,
) : (String) -> Unit {
    override fun invoke(country: String) {
        viewModel.updateCountry(country)
    }
}
