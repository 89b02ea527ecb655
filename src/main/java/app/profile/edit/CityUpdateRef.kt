/*
 * Sends each city string it is given to the view model's city update.
 */
package app.profile.edit

class CityUpdateRef(
    val viewModel: EditProfileViewModel,
) : (String) -> Unit {
    override fun invoke(city: String) {
        viewModel.updateCity(city)
    }
}
