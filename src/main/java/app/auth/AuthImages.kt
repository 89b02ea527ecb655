/*
 * Composable helpers that draw the two auth screen images. Each one loads a painter from a
 * StoreProvider resource and passes it to AppImage with ContentScale.Fit, so the whole picture
 * stays visible inside its bounds.
 */
package app.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.layout.ContentScale
import app.storage.StoreProvider
import com.selvario.components.image.AppImage
import org.jetbrains.compose.resources.painterResource

object AuthImages {

    /**
     * Shows the thumbnail image.
     */
    @Composable
    fun thumbnailImage(
        contentDescription: String? = null,
        modifier: Modifier = Modifier
            .width(200.dp)
            .height(52.dp)
            .padding(horizontal = 24.dp)
    ) {
        // The default modifier gives a 200 by 52 dp box with 24 dp side padding, which leaves 152
        // dp of width for the image. Passing any modifier replaces all three settings.
        val resource = painterResource(StoreProvider.primaryStore)
        AppImage(
            data = resource,
            modifier = modifier,
            contentDescription = contentDescription,
            scale = ContentScale.Fit
        )
    }

    /**
     * Shows the onboarding image.
     */
    @Composable
    fun onboardImage(
        contentDescription: String? = null
    ) {
        // Unlike thumbnailImage, this size is fixed at full available width and 300 dp tall, and
        // callers cannot change it.
        val resource = painterResource(StoreProvider.secondaryStore)
        AppImage(
            data = resource,
            modifier = Modifier.fillMaxWidth().height(300.dp),
            contentDescription = contentDescription,
            scale = ContentScale.Fit
        )
    }
}
