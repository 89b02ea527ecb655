/*
 * Forwards each edited address string to the view model's address updater.
 */
package editprofile

private class AddressFieldReference(private val viewModel: EditProfileViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateAddress(value)
}
