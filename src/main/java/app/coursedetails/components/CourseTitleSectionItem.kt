/*
 * Builds the header block of a course details screen from a single TitleWrapper. The blocks appear
 * top to bottom: chips, title, subtitle, a rating and student-count row, and a progress section.
 * Each block is drawn only when its data is non-null, and the last three also need their show flag
 * to be exactly true. One primary color is resolved at the top and shared by the progress
 * percentage text and the progress bar, so those two always match.
 */
package app.coursedetails.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Star
import app.icons.SIconView
import app.dashboard.component.CourseChip
import com.selvario.components.text.AppText
import com.selvario.models.ChipData
import com.selvario.models.TitleWrapper
import kotlin.Int

/**
 * The caller's modifier is applied only to the outer Column, and every inner row starts from a
 * fresh Modifier, so padding or size set by the caller never leaks into the children.
 */
@Composable
fun CourseTitleSectionItem(
    titleWrapper: TitleWrapper,
    modifier: Modifier = Modifier
) {
    // This is computed on every recomposition from the theme primary and the hex string in
    // titleWrapper; which of the two wins is decided inside ColorResolver.resolve, not here.
    val primaryColor = ColorResolver.resolve(
        primaryColor = MaterialTheme.colorScheme.primary,
        primaryColorArgbHex = titleWrapper.primaryColorHex
    )

    // spacedBy puts 12dp only between children that are actually emitted, so a skipped section
    // leaves no extra gap.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 1. Chips section
        titleWrapper.chips?.takeIf { it.isNotEmpty() }?.let { chips ->
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                maxItemsInEachRow = Int.MAX_VALUE
            ) {
                // The chips block is skipped entirely when the list is null or empty; with
                // maxItemsInEachRow at Int.MAX_VALUE, rows wrap only when the available width runs
                // out.
                chips.forEach { chip: ChipData ->
                    CourseChip(
                        chip = chip
                    )
                }
            }
        }

        // 2. Title
        titleWrapper.title?.let { title ->
            AppText(
                text = title,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontWeight = FontWeight.ExtraBold
                ),
                color = MaterialTheme.colorScheme.onSurface
            )
        }

        // 3. Subtitle
        titleWrapper.subtitle?.let { subtitle ->
            AppText(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.Bold
                ),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
            )
        }

        // 4. Rating and student count row
        if (titleWrapper.showStudentCount == true || titleWrapper.showRating == true) {
            // The flags are nullable Booleans compared with == true, so null counts as false; this
            // outer row is emitted when at least one of the two flags is true.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Rating with star
                if (titleWrapper.showRating == true) {
                    // Both showRating and a non-null rating are required here; ratingCount is
                    // nested inside this group, so a count with no rating is never shown.
                    titleWrapper.rating?.let { rating ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The star uses a fixed ARGB tint rather than a theme color, so it
                            // looks the same in light and dark themes.
                            SIconView(
                                imageVector = Icons.Default.Star,
                                modifier = Modifier.size(20.dp),
                                tint = Color(0xFFFFA500)
                            )
                            // Rating and count text come from NumberFormatter, keeping the number
                            // format in one place for this header.
                            AppText(
                                text = NumberFormatter.formatRating(rating),
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    fontWeight = FontWeight.Black
                                ),
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            // Rating count in brackets
                            titleWrapper.ratingCount?.let { ratingCount ->
                                AppText(
                                    text = "(${NumberFormatter.formatCount(ratingCount)})",
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                                )
                            }
                        }
                    }
                }

                // Student count with icon
                if (titleWrapper.showStudentCount == true) {
                    // As with the rating, the student group needs both showStudentCount and a
                    // non-null studentCount.
                    titleWrapper.studentCount?.let { studentCount ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This icon uses the same 60% alpha onSurface color as the count text
                            // beside it, so the two read as one muted label.
                            SIconView(
                                imageVector = Icons.Default.People,
                                modifier = Modifier.size(18.dp),
                                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                            )
                            // The count is formatted first and then gets a fixed " students"
                            // suffix appended.
                            AppText(
                                text = "${NumberFormatter.formatCount(studentCount)} students",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                            )
                        }
                    }
                }
            }
        }

        // 5 & 6: Progress bar with title and percentage
        if (titleWrapper.showProgress == true) {
            // The progress section needs both showProgress and a non-null progress; either one
            // missing hides the title, the percentage and the bar together.
            titleWrapper.progress?.let { progress ->
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // 5. Title Row (Progress title + Percentage)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The label text is a fixed literal; only the percentage beside it depends
                        // on the data.
                        AppText(
                            text = "Your Progress",
                            style = MaterialTheme.typography.titleSmall.copy(
                                fontWeight = FontWeight.ExtraBold
                            ),
                            color = MaterialTheme.colorScheme.onSurface
                        )

                        // progress is treated as a fraction of one and toInt truncates toward
                        // zero, so 0.456 becomes 45.6 and shows as "45% Complete", and 0.999 shows
                        // as "99%".
                        AppText(
                            text = "${(progress * 100).toInt()}% Complete",
                            style = MaterialTheme.typography.titleSmall.copy(
                                fontWeight = FontWeight.Black
                            ),
                            color = primaryColor
                        )
                    }

                    // remember is keyed on progress, so the same lambda instance is passed across
                    // recompositions until the value changes, and then a new lambda returning the
                    // new value is created.
                    val progressState = remember(progress) { { progress } }
                    // height comes before clip, so the 4dp corner radius is half of the 8dp height
                    // and the bar gets fully rounded ends; the foreground uses the resolved
                    // primary color, matching the percentage text.
                    linearProgressWithProgress(
                        progress = progressState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .clip(RoundedCornerShape(4.dp)),
                        foregroundColor = primaryColor,
                        backgroundColor = MaterialTheme.colorScheme.surfaceVariant
                    )
                }
            }
        }
    }
}
