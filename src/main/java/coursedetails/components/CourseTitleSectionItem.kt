/*
 * Builds a course header from one TitleWrapper, stacking up to five sections in a full-width
 * column: chips, title, subtitle, a rating and student row, and a progress block. Each section
 * appears only when its value is non-null. The rating, student and progress sections also need
 * their show flag to be exactly true, so a null flag hides them. One theme color, taken from the
 * wrapper's image URL with the primary color as fallback, tints the progress percentage and bar.
 */
package coursedetails.components

import P.aM_2
import P.ar_2

import com.selvario.components.text.STextView
import com.selvario.models.TitleWrapper

import dashboard.CourseChip
import format.NumberFormatter
import icon.drawIcon
import themecolor.rememberThemeColor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CourseTitleSectionItem(
    titleWrapper: TitleWrapper,
    modifier: Modifier = Modifier
) {

    // This call comes before any branch, so it runs on every composition in the same place, even
    // though only the progress section uses the color.
    val themeColor = rememberThemeColor(
        imageUrl = titleWrapper.imageUrl,
        fallbackColor = MaterialTheme.colorScheme.primary
    )

    // spacedBy adds the 12dp gap only between children that are actually emitted, so a skipped
    // section leaves no extra space.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // Chips
        titleWrapper.chips?.let { chips ->
            if (chips.isNotEmpty()) {
                // A null list and an empty list both render nothing. With maxItemsInEachRow at
                // Int.MAX_VALUE, chips wrap to a new row only when they run out of width.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    maxItemsInEachRow = Int.MAX_VALUE
                ) {
                    chips.forEach { chip ->
                        CourseChip(chip)
                    }
                }
            }
        }

        // Title
        titleWrapper.title?.let { title ->
            STextView.renderText(
                text = title,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.h),
                color = MaterialTheme.colorScheme.onBackground
            )
        }

        // Subtitle
        titleWrapper.subtitle?.let { subtitle ->
            STextView.renderText(
                text = subtitle,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.g),
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)
            )
        }

        // Ratings and Students
        if (titleWrapper.showStudents == true || titleWrapper.showRating == true) {
            // The row is emitted when either flag is true, even if the matching rating or
            // studentCount is null. In that case it has no children but still takes a slot in the
            // column's spacing.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Rating
                if (titleWrapper.showRating == true) {
                    // A rating only appears when showRating is true and rating is non-null;
                    // ratingCount alone cannot make this group appear.
                    titleWrapper.rating?.let { rating ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            drawIcon(
                                icon = aM_2.a(Icons.Default),
                                tint = Color(0xFFFFA500),
                                modifier = Modifier.size(20.dp)
                            )

                            // The rating value goes through formatDecimal, while the count and
                            // student figures below go through formatCount.
                            STextView.renderText(
                                text = NumberFormatter.formatDecimal(rating),
                                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.i),
                                color = MaterialTheme.colorScheme.onBackground
                            )

                            // This null check is what keeps the !! on the next line from throwing.
                            // With no count, the star and rating are shown without the bracketed
                            // count.
                            if (titleWrapper.ratingCount != null) {
                                // The formatted count is wrapped in parentheses, so a count is
                                // shown as "(" + formatCount(count) + ")".
                                STextView.renderText(
                                    text = "(${NumberFormatter.formatCount(titleWrapper.ratingCount!!)})",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f)
                                )
                            }
                        }
                    }
                }

                // Students
                if (titleWrapper.showStudents == true) {
                    // The label always adds the word " students", with no singular form, so a
                    // count of 1 reads as the formatted 1 followed by "students".
                    titleWrapper.studentCount?.let { students ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            drawIcon(
                                icon = ar_2.a(Icons.Default),
                                tint = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                                modifier = Modifier.size(18.dp)
                            )
                            STextView.renderText(
                                text = "${NumberFormatter.formatCount(students)} students",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f)
                            )
                        }
                    }
                }
            }
        }

        // Progress
        if (titleWrapper.showProgress == true) {
            // The progress value is read as a fraction, and the same value drives both the text
            // and the bar. For example, 0.456 times 100 is 45.6, and toInt truncates it to "45%
            // Complete". Likewise 0.999 shows 99%, and 100% appears only at 1.0 or more.
            titleWrapper.progress?.let { progress ->
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    // Progress Title
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Arrangement.SpaceBetween in the parent row keeps this label at the start
                        // and the percentage at the far end.
                        STextView.renderText(
                            text = "Your Progress",
                            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.h),
                            color = MaterialTheme.colorScheme.onBackground
                        )
                        // The percentage text uses themeColor, the same color as the bar below, so
                        // the label and the indicator always match.
                        STextView.renderText(
                            text = "${(progress * 100).toInt()}% Complete",
                            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.i),
                            color = themeColor
                        )
                    }
                    // Progress indicator
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .clip(RoundedCornerShape(4.dp)),
                        color = themeColor,
                        trackColor = MaterialTheme.colorScheme.surfaceVariant,
                    )
                }
            }
        }
    }
}
