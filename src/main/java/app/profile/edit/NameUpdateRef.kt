/*
 * Passes each name string it receives to the view model's name update.
 */
package app.profile.edit

class NameUpdateRef(
    val viewModel: EditProfileViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.updateName(name)
    }
}
