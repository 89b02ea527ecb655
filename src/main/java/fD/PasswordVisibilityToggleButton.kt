/*
 * Draws an eye icon at size 16 that matches the password state.
 */
package fD

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.runtime.Composable
import app.icon.drawIcon

@Composable
fun PasswordVisibilityToggleButton(
    isPasswordVisible: Boolean
) {
    // The open eye means visible and the crossed-out eye means hidden.
    drawIcon(if (isPasswordVisible) Icons.Rounded.Visibility else Icons.Rounded.VisibilityOff, size = 16)
}
