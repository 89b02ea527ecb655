/*
 * Shows a size-16 icon that matches whether the password is visible; it takes no click callback,
 * so any toggling of the flag is up to the caller.
 */
package app.premade.buttons

import androidx.compose.runtime.Composable
import drawables.passwordHiddenIcon
import drawables.passwordVisibleIcon
import resources.Res
import app.icons.SIconView

@Composable
fun PasswordVisibilityToggleButton(
    isPasswordVisible: Boolean,
) {
    SIconView(
        icon = if (isPasswordVisible) {
            Res.drawable.passwordVisibleIcon
        } else {
            Res.drawable.passwordHiddenIcon
        },
        size = 16
    )
}
