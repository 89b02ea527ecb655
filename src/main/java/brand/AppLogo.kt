/*
 * Loads the bundled logo image and shows it at a fixed 96 dp size.
 */
package brand

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.unit.dp

/** The app's logo (brand/app_logo.png, a placeholder square in the brand colour). */
@Composable
fun AppLogo(modifier: Modifier = Modifier) {
    // remember keeps the decoded bitmap across recompositions, so the file is read once; use
    // closes the stream after decoding.
    val painter = remember {
        BitmapPainter(AppLogoResource.stream().use { loadImageBitmap(it) })
    }
    Image(painter, contentDescription = "Study Hub", modifier = modifier.size(96.dp))
}

private object AppLogoResource {
    /**
     * requireNotNull throws when the resource is missing, so the composition fails rather than
     * drawing nothing.
     */
    fun stream() = requireNotNull(javaClass.getResourceAsStream("/brand/app_logo.png"))
}
