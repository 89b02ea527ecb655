/*
 * Provides the note preview sheet's full-screen icon and its label text as composable lambdas,
 * each forwarding to a private renderer.
 */
package app.comments

import K.Icons
import N.aw_2
import ap.Modifier
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import bl.dp
import n.RowScope
import n.size

/**
 * Composable content used by the note preview sheet.
 */
object NotePreviewSheetComposables {

    /**
     * Unlike the text lambda, this one has no receiver, so it fits any composable slot.
     */
    val fullScreenIconLambda: @Composable () -> Unit = { renderFullScreenIcon() }

    /**
     * Renders the full screen icon.
     */
    @Composable
    private fun renderFullScreenIcon() {
        // The icon is fixed at 18 dp whatever the surrounding layout, and its content description
        // gives screen readers a label.
        Icon(
            imageVector = aw_2.a(Icons.Default),
            contentDescription = "Full screen",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.s()
        )
    }

    val openInFullScreenLambda: @Composable RowScope.() -> Unit = { renderOpenInFullScreenItem() }

    /**
     * Renders the "Open in full screen" text.
     */
    @Composable
    private fun RowScope.renderOpenInFullScreenItem() {
        // No style or colour is passed, so Text falls back to the ambient defaults set by whatever
        // calls it.
        Text(text = "Open in full screen")
    }
}
