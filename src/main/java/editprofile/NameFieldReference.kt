/*
 * Forwards each edited name string to the view model's name updater.
 */
package editprofile

private class NameFieldReference(private val viewModel: EditProfileViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateName(value)
}
