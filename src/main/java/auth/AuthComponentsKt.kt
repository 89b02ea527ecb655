/*
 * Two composables that draw app images through SImageView with ContentScale.Fit. Each loads its
 * painter from AppImages and passes along an optional content description.
 */
package auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.images.AppImages
import com.selvario.components.image.SImageView

/**
 * The default modifier fixes the size first and pads inside it, leaving 200 - 2 * 24 = 152 dp of
 * width for the image. Any modifier a caller passes replaces all three settings.
 */
@Composable
fun ThumbnailImage(
    contentDescription: String? = null,
    modifier: Modifier = Modifier.width(200.dp).height(52.dp).padding(horizontal = 24.dp)
) {
    SImageView(
        painter = painterResource(AppImages.thumbnail()),
        modifier = modifier,
        contentScale = ContentScale.Fit,
        contentDescription = contentDescription
    )
}

/**
 * Unlike ThumbnailImage, this size cannot be changed by callers: full available width, 300 dp
 * tall.
 */
@Composable
fun OnboardImage(
    contentDescription: String? = null
) {
    SImageView(
        painter = painterResource(AppImages.onboardImage()),
        modifier = Modifier.fillMaxWidth().height(300.dp),
        contentScale = ContentScale.Fit,
        contentDescription = contentDescription
    )
}
