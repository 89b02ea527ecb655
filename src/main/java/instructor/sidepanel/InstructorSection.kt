/*
 * Renders parts of an instructor side panel: a row of numeric stats taken from an
 * InstructorDataResponse, a bio split into paragraphs, and a row of social-platform icon buttons.
 * Each public composable stands alone and takes a base text color. Each one dims that color with
 * its own alpha, so secondary text reads lighter than the stat values. Private helpers build a
 * single stat cell and map a platform string to an icon.
 */
package instructor.sidepanel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.drawables.StringResources
import app.drawables.courses
import app.drawables.students
import app.icons.SIconView
import app.socialicons.Behance
import app.socialicons.Dribbble
import app.socialicons.Facebook
import app.socialicons.Instagram
import app.socialicons.Link
import app.socialicons.LinkedIn
import app.socialicons.Pinterest
import app.socialicons.Twitter
import com.selvario.components.text.AppText
import com.selvario.models.InstructorDataResponse
import com.selvario.models.SocialLink
import org.jetbrains.compose.resources.stringResource

object InstructorSection {

    // ── Stat row (Courses · Students) ─────────────────────────────────────

    @Composable
    fun instructorStatsRow(
        response: InstructorDataResponse,
        textColor: Color,
        modifier: Modifier = Modifier
    ) {
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(40.dp)
        ) {
            // A null count leaves its stat out entirely instead of showing zero. The row can
            // therefore hold two, one or no items, and the 40.dp gap appears only between items
            // that are present.
            response.courseCount?.let {
                instructorStatItem(
                    value = it.toString(),
                    label = stringResource(StringResources.courses),
                    textColor = textColor
                )
            }
            response.studentCount?.let {
                instructorStatItem(
                    value = it.toString(),
                    label = stringResource(StringResources.students),
                    textColor = textColor
                )
            }
        }
    }

    /**
     * Stacks the bold value above a dimmed label, 4.dp apart.
     */
    @Composable
    private fun instructorStatItem(value: String, label: String, textColor: Color) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            AppText(
                value,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                color = textColor
            )
            // The label is uppercased and held to one line with an ellipsis, so a long localized
            // label can't make the cell taller than its value.
            AppText(
                label.uppercase(),
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold, letterSpacing = 1.5.sp),
                color = textColor.copy(alpha = 0.6f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

    // ── Bio / body ────────────────────────────────────────────────────────

    /**
     * Instructor bio — split on line breaks so each non-blank paragraph gets its own [AppText].
     */
    @Composable
    fun instructorBio(
        bio: String,
        textColor: Color,
        modifier: Modifier = Modifier
    ) {
        // At each position split tries the delimiters in the listed order, so "\n\n" is consumed
        // as one break before "\n" is tried. For example, "A\n\nB\nC" gives ["A", "B", "C"], and
        // "A\n\n\nB" gives "A", "", "B", where the filter drops the empty piece. An empty or
        // all-blank bio produces an empty Column.
        val paragraphs = bio.split("\n\n", "\n").filter { it.isNotBlank() }
        Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
            paragraphs.forEach { paragraph ->
                AppText(
                    paragraph.trim(),
                    style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 24.sp),
                    color = textColor.copy(alpha = 0.75f)
                )
            }
        }
    }

    // ── Social links ──────────────────────────────────────────────────────

    @Composable
    fun instructorSocialLinksRow(
        socialLinks: List<SocialLink>,
        textColor: Color,
        modifier: Modifier = Modifier
    ) {
        // Returning early emits no Row at all, so the caller's modifier adds no padding or size
        // for an empty list.
        if (socialLinks.isEmpty()) return

        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Each link gets its own button, so duplicate entries show duplicate icons, and the
            // icon depends only on the link's platform.
            socialLinks.forEach { link ->
                IconButton(
                    onClick = {}
                ) {
                    SIconView(
                        socialIconFor(link.platform),
                        modifier = Modifier,
                        tint = textColor.copy(alpha = 0.7f)
                    )
                }
            }
        }
    }

    /**
     * Matching is case-insensitive through lowercase, so "LinkedIn" becomes "linkedin" and gets
     * the LinkedIn icon. "x" and "twitter" share one icon. A null platform, an unlisted name, or a
     * name with extra whitespace such as "facebook " falls back to the generic Link icon.
     */
    private fun socialIconFor(platform: String?): ImageVector =
        when (platform?.lowercase()) {
            "twitter", "x" -> Icons.Default.Twitter
            "instagram"    -> Icons.Default.Instagram
            "linkedin"     -> Icons.Default.LinkedIn
            "facebook"     -> Icons.Default.Facebook
            "dribbble"     -> Icons.Default.Dribbble
            "behance"      -> Icons.Default.Behance
            "pinterest"    -> Icons.Default.Pinterest
            else           -> Icons.Default.Link
        }
}
