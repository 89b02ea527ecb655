/*
 * Renders an instructor profile as a vertically scrolling column from a single
 * InstructorDataResponse. The column shows a cropped image and the name with an uppercased title,
 * then hands stats, bio and social links to separate composables. Each of those receives the same
 * text color. The nested instructor may be null, and every read of it uses safe calls.
 */
package app.instructor.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.STextView
import com.selvario.models.InstructorDataResponse

@Composable
fun InstructorSidePanel(
    instructorData: InstructorDataResponse,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    val data = instructorData.instructor

    // The caller's modifier comes first and the fill, scroll and padding are chained after it.
    // Because padding follows verticalScroll, the 24dp inset sits inside the scrolled content and
    // scrolls with it. spacedBy puts 20dp only between children that are emitted, so a missing bio
    // or link set leaves no empty gap.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Profile image in a rounded container
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.8f)
                .clip(RoundedCornerShape(20.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
        ) {
            // The 0.8 aspect ratio makes height equal width divided by 0.8, so a 240dp width gives
            // 300dp. The background box keeps that size even when imageUrl is null, and the parent
            // clip rounds the cropped image's corners.
            data?.imageUrl?.let { imageUrl ->
                SImageViewAsync(
                    image = imageUrl,
                    size = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Name and subtitle get their own Column so they sit 4dp apart rather than 20dp. A missing
        // name still renders an empty line.
        Column {
            // Name
            STextView(
                text = data?.name ?: "",
                color = textColor,
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
            )

            // Subtitle
            data?.title?.let { subtitle ->
                STextView(
                    text = subtitle.uppercase(),
                    modifier = Modifier.padding(top = 4.dp),
                    color = textColor.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }

        // Stats row
        InstructorStatsRow(
            response = instructorData,
            textColor = textColor
        )

        // Bio (if exists)
        instructorData.description?.let { bio ->
            InstructorBio(
                bio = bio,
                textColor = textColor
            )
        }

        // Social Links
        instructorData.socialLinks?.let { links ->
            InstructorSocialLinksRow(
                socialLinks = links,
                textColor = textColor
            )
        }
    }
}
