/*
 * Holds one shared back-arrow icon and label row content, created once and reused.
 */
package app.liveclass

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import layout.RowScope
import painters.ResourceHelper
import resources.ResourceHolder

internal object LiveClassOverlaySingletons {
    /**
     * The icon has a null content description, so only the label text describes it.
     */
    val overlayContent: @Composable (RowScope) -> Unit = {
        Icon(painter = ResourceHelper.loadPainter(ResourceHolder.drawable.arrowBack), contentDescription = null)
        Text("  Back to app")
    }
}
