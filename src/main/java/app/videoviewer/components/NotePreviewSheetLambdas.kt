/*
 * Supplies two composables for a note preview sheet: an 18 dp fullscreen icon and an "Open in full
 * screen" text label that takes a RowScope receiver.
 */
package app.videoviewer.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import icons.ResourceHolder
import layout.RowScope
import layout.SizeKt
import ui.Modifier
import unit.DpKt
import vectoricons.FullscreenIcon

/**
 * Composable lambdas for the note preview sheet.
 */
internal object NotePreviewSheetLambdas {

    /**
     * The icon comes from ResourceHolder's icon set, and "Full screen" serves as its content
     * description. The size is set by calling SizeKt.size on the base Modifier.
     */
    val fullScreenIconLambda: @Composable () -> Unit = {
        Icon(
            FullscreenIcon.get(ResourceHolder.iconSet()),
            "Full screen",
            SizeKt.size(Modifier, DpKt.dp(18)),
            MaterialTheme.colorScheme.s()
        )
    }

    /**
     * Sets no colour or style, unlike the other labels.
     */
    val openFullScreenLambda: @Composable RowScope.() -> Unit = {
        Text("Open in full screen")
    }
}
