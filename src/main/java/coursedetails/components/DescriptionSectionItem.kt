/*
 * Renders a course description block made of an optional tappable text section and an optional row
 * of chips. Tapping the text section passes either the HTML content or, if that is absent, the
 * plain description to goHtmlViewerScreen. A remembered expand flag decides whether the title and
 * body are clipped to descriptionWrapper.maxLines (4 when null) or shown in full. The chips are
 * drawn independently of the description and appear only when the list is non-null and non-empty.
 */
package coursedetails.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import components.modifiers.sClickable
import app.dashboard.component.CourseChip
import com.selvario.components.text.STextView
import com.selvario.models.DescriptionWrapper

@Composable
fun DescriptionSectionItem(
    descriptionWrapper: DescriptionWrapper,
    goHtmlViewerScreen: (title: String, data: String) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    // Held with remember, so the flag survives recomposition but starts false again whenever this
    // item re-enters composition; the title, body and toggle all read it.
    var isExpanded by remember { mutableStateOf(false) }
    val color = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // When description is null the whole text section is skipped, including the title, so a
        // title alone is never shown.
        descriptionWrapper.description?.let { text ->
            Column(
                modifier = Modifier.sClickable {
                    // The viewer title is always the fixed string "Description"; htmlContent wins
                    // over the plain text when both exist.
                    goHtmlViewerScreen("Description" , descriptionWrapper.htmlContent ?: text)
                },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null or empty title drops both the title and its 6dp spacer; this check is
                // what makes the !! below safe.
                if(!(descriptionWrapper.title.isNullOrEmpty())) {
                    // The title shares the body's line limit, so with maxLines null both are
                    // clipped to 4 lines until expanded.
                    STextView(
                        text = descriptionWrapper.title!!,
                        style = typography.bodyLarge.copy(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            lineHeight = 26.sp
                        ),
                        color = color.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = if (isExpanded) Int.MAX_VALUE else (descriptionWrapper.maxLines ?: 4),
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                }
                STextView(
                    text = text,
                    style = typography.bodyLarge.copy(
                        fontSize = 16.sp,
                        lineHeight = 26.sp
                    ),
                    color = color.onSurface.copy(alpha = 0.85F),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if(isExpanded) Int.MAX_VALUE else (descriptionWrapper.maxLines ?: 4)
                )
                // The toggle depends on character count, not rendered lines: a 150-character text
                // wrapping past 4 lines gets no toggle, while a 250-character text fitting in 2
                // lines still shows one.
                if (text.length > 200) {
                    Spacer(Modifier.height(8.dp))
                    // Flipping isExpanded recomposes the title and body with Int.MAX_VALUE lines,
                    // removing the clip.
                    STextView(
                        text = "${if(isExpanded) "Show Less" else "Show More"}",
                        modifier = Modifier
                            .sClickable { isExpanded = !isExpanded },
                        style = typography.labelLarge.copy(
                            fontWeight = FontWeight.SemiBold
                        ),
                        color = color.primary,
                    )
                }
            }
        }

        // The parent's 16dp spacedBy separates this row from the text section above.
        descriptionWrapper.chips?.let { chips ->
            if(chips.isNotEmpty()) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Chips are laid out in a single row with 8dp gaps, in list order.
                    chips.forEach { chip ->
                        CourseChip(chip)
                    }
                }
            }
        }
    }
}
