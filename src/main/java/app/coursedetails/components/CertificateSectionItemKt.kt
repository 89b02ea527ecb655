/*
 * Renders a certificate block as a vertical stack: a heading that falls back to fixed text when
 * the wrapper has no title, then an optional description and an optional image, each emitted only
 * when its field is non-null. Children sit 16dp apart, and the caller's modifier is applied to the
 * column with full width added after it.
 */
package app.coursedetails.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.CertificateWrapper

@Composable
fun CertificateSectionItem(certificateWrapper: CertificateWrapper, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        AppText(
            text = certificateWrapper.title ?: "Certificate of Completion",
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Black),
            color = MaterialTheme.colorScheme.onBackground
        )
        // A null description emits no child at all, so no empty slot or extra 16dp gap appears; an
        // empty string is still non-null and still renders.
        certificateWrapper.description?.let { description ->
            AppText(
                text = description,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.85f)
            )
        }
        // The frame's size comes from width alone: aspectRatio(1.6f) sets height to width / 1.6,
        // so a 320dp-wide column gives a 200dp frame.
        certificateWrapper.imageUrl?.let { imageUrl ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.6f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
            ) {
                // ContentScale.Fit shows the whole image without cropping, so the surfaceVariant
                // background fills any area the image leaves uncovered.
                ImageView(
                    url = imageUrl,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
