/*
 * Keeps the send sheet's caption hint, send text and close icon as shared composable lambdas,
 * created when the object is first accessed.
 */
package app.chat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object SendSheetSingletons {
    val captionHintLambda: @Composable () -> Unit =
        { Text("Add a caption") }
    val sendButtonLambda: @Composable RowScope.() -> Unit =
        { Text("Send") }
    /**
     * The explicit tint overrides the icon's default content color.
     */
    val closeButtonLambda: @Composable () -> Unit = {
        Icon(
            P.H.a(K.a.d_2.a),
            contentDescription = "Close",
            tint = Color.e(),
        )
    }
}
