/*
 * Forwards each edited country string to the view model's country updater.
 */
package editprofile

private class CountryFieldReference(private val viewModel: EditProfileViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateCountry(value)
}
