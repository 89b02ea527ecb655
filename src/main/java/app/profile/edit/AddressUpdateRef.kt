/*
 * Forwards each entered address string to the view model's address update.
 */
package app.profile.edit

class AddressUpdateRef(
    val viewModel: EditProfileViewModel,
) : (String) -> Unit {
    override fun invoke(address: String) {
        viewModel.updateAddress(address)
    }
}
