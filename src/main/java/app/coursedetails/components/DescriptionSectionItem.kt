/*
 * Renders a course description block: an optional heading and body text clipped to a line limit,
 * an optional Show More/Show Less toggle, and a row of chips below. The only local state is the
 * expanded flag, which sets the line limit shared by heading and body. Tapping the text block
 * passes a title and the HTML description to goHtmlViewerScreen, while the toggle has its own
 * click handler that only flips the flag.
 */
package app.coursedetails.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.dashboard.component.CourseChip
import com.selvario.components.text.STextView
import com.selvario.models.DescriptionWrapper

@Composable
fun DescriptionSectionItem(
    descriptionWrapper: DescriptionWrapper,
    goHtmlViewerScreen: (String, String) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    // Held with remember, so it resets to collapsed whenever this item leaves and re-enters
    // composition.
    val expanded = remember { mutableStateOf(false) }
    // Collapsed uses the wrapper's limit, or 4 when it is null; for example maxLines = null gives
    // 4 lines, and expanding lifts the cap to Int.MAX_VALUE.
    val maxLines = if (expanded.value) Int.MAX_VALUE else (descriptionWrapper.maxLines ?: 4)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        val htmlContent = descriptionWrapper.description
        // With no description the whole text block, including heading and toggle, is skipped, and
        // only the chips can appear.
        if (htmlContent != null) {
            Column(
                modifier = Modifier.clickable {
                    // Falls back to the plain description when htmlDescription is null.
                    goHtmlViewerScreen("Description", descriptionWrapper.htmlDescription ?: htmlContent)
                }
            ) {
                val topHeading = descriptionWrapper.heading
                if (!topHeading.isNullOrEmpty()) {
                    STextView(
                        text = topHeading,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontSize = 18.sp,
                            lineHeight = 26.sp,
                            fontWeight = FontWeight.Medium
                        ),
                        color = MaterialTheme.colorScheme.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = maxLines,
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                }

                STextView(
                    text = htmlContent,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontSize = 16.sp,
                        lineHeight = 26.sp
                    ),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                )

                // Long descriptions get a toggle to expand or collapse the text
                if (htmlContent.length > 200) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The 200 threshold counts characters of the description, not rendered lines,
                    // so whether the toggle appears does not depend on how the text wraps.
                    val toggleText = if (expanded.value) "Show Less" else "Show More"
                    STextView(
                        text = toggleText,
                        style = MaterialTheme.typography.labelLarge.copy(
                            fontWeight = FontWeight.Medium
                        ),
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.clickable {
                            // Flipping the state triggers recomposition, which recomputes maxLines
                            // for both the heading and the body.
                            expanded.value = !expanded.value
                        }
                    )
                }
            }
        }

        val chips = descriptionWrapper.chips
        // Chips render independently of the description; a null or empty list leaves no row.
        if (!chips.isNullOrEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                chips.forEach { chip ->
                    CourseChip(chip)
                }
            }
        }
    }
}
