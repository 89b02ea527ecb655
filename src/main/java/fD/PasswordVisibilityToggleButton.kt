package fD

import R.A
import R.B
import androidx.compose.runtime.Composable
import app.icon.drawIcon

@Composable
fun PasswordVisibilityToggleButton(
    isPasswordVisible: Boolean
) {
    // Only draws a 16-size icon picked by isPasswordVisible; no click handling here.
    drawIcon(if (isPasswordVisible) A.a(M.a.d.a) else B.a(M.a.d.a), size = 16)
}
