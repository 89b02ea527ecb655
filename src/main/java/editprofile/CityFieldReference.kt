/*
 * Forwards each edited city string to the view model's city updater.
 */
package editprofile

private class CityFieldReference(private val viewModel: EditProfileViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateCity(value)
}
