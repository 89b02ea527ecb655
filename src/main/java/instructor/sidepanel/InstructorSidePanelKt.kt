/*
 * Builds a scrollable instructor side panel from one InstructorDataResponse, stacking an image
 * box, name and role, an overview, then an optional title and bio. Image, name and role come from
 * the nullable nested data object, while title and bio are read from the response itself and
 * passed to their own composables.
 */
package instructor.sidepanel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.material3.MaterialTheme
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.InstructorDataResponse

/**
 * The caller's modifier comes first in the chain, so its settings apply before the fixed height,
 * scroll and padding added here.
 */
@Composable
fun InstructorSidePanel(
    instructorData: InstructorDataResponse,
    textColor: Color,
    modifier: Modifier = Modifier
) {
    // May be null, so every field below is read null-safely and the panel still lays out with an
    // empty image box and blank name.
    val instructor = instructorData.data
    // Scroll is applied before padding, so the 24dp padding scrolls with the content rather than
    // staying fixed around it.
    Column(
        modifier =
            modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Image Box
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.8f)
                    .clip(RoundedCornerShape(20.dp))
                    .background(MaterialTheme.colorScheme.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The 0.8 aspect ratio keeps the box at width to height 4:5 (300dp wide gives 375dp
            // tall) even when there is no URL, showing only the surface color.
            instructor?.imageUrl?.let { url ->
                ImageView(
                    modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                    imageUrl = url,
                    contentScale = ContentScale.Crop,
                )
            }
        }

        // Name, Role
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                text = instructor?.name.orEmpty(),
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                textColor = textColor,
            )
            instructor?.role?.let {
                // The role is uppercased and drawn at 60% opacity; it is left out entirely when
                // null.
                AppText(
                    modifier = Modifier.padding(top = 4.dp),
                    text = it.uppercase(),
                    style = MaterialTheme.typography.labelMedium,
                    textColor = textColor.copy(alpha = 0.6f),
                )
            }
        }

        // Always rendered with the full response, unlike the title and bio below, which are
        // skipped when null.
        InstructorOverview(instructorData, textColor)

        // Title
        instructorData.title?.let { InstructorTitle(it, textColor) }

        // Bio
        instructorData.bio?.let { InstructorSection.instructorBio(bio = it, textColor = textColor) }
    }
}
