/*
 * Holds the close icon lambda for the chat video screen.
 */
package app.chat.ui

import P.H
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Composable lambdas used by the chat video screen.
internal object ChatVideoScreenComposables {
    /**
     * The fixed "Close" description lets screen readers announce this icon.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = H.a(K.a.d_2.a),
            contentDescription = "Close",
            tint = Color.Companion.e()
        )
    }
}
