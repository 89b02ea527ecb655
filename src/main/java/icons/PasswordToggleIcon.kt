package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Eye icon of the password field: crossed out while the password is shown (tap to hide). */
@Composable
fun PasswordToggleIcon(active: Boolean) {
    Icon(
        imageVector = if (active) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = if (active) "Hide password" else "Show password",
    )
}
