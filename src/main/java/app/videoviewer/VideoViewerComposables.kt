/*
 * Holds ready-made composable lambdas for a video viewer's lists: dividers, centered 24.dp
 * progress indicators in full-width boxes, a "Retry" label and a centered icon. Each is a val in
 * an object, so it is built once and the same instance is reused wherever it is passed as item or
 * slot content.
 */
package app.videoviewer

import app.resources.AppResources
import app.vectors.VectorLoader
import app.icons.SIconView
import app.progress.CircularProgressIndicator
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the solution video viewer screen.
object VideoViewerComposables {

    /**
     * The LazyItemScope receiver lets this be passed straight as lazy list item content. The
     * spacer lambdas differ only in the 10.dp or 0.dp argument they give ThinDivider.
     */
    internal val spacerLambda1: @Composable LazyItemScope.() -> Unit = { ThinDivider(10.dp) }
    internal val spacerLambda2: @Composable LazyItemScope.() -> Unit = { ThinDivider(0.dp) }
    internal val boxLambda1: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(24.dp), MaterialTheme.a().a(), 2.dp)
        }
    }
    /**
     * The RowScope receiver lets this fill a row-scoped content slot, such as a button's content.
     */
    internal val retryTextLambda: @Composable RowScope.() -> Unit = {
        Text("Retry", style = MaterialTheme.b().n())
    }
    internal val spacerLambda3: @Composable LazyItemScope.() -> Unit = { ThinDivider(10.dp) }
    internal val spacerLambda4: @Composable LazyItemScope.() -> Unit = { ThinDivider(0.dp) }
    /**
     * Uses 16.dp vertical padding and the indicator's defaults, so this loading row is more
     * compact than the 28.dp boxes.
     */
    internal val loadingBoxLambda: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp))
        }
    }
    /**
     * Shares boxLambda1's 28.dp padding and 2.dp stroke but passes only strokeWidth by name,
     * leaving the indicator's other parameters at their defaults.
     */
    internal val captionBoxLambda: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    }
    /**
     * Has no receiver, so it can go in any plain content slot. fillMaxSize makes the box fill its
     * container, so the 22.dp icon sits in the center.
     */
    internal val iconBoxLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            SIconView(VectorLoader.load(AppResources.DrawableRes.centerIcon), modifier = Modifier.size(22.dp), tint = Color.a())
        }
    }

}
