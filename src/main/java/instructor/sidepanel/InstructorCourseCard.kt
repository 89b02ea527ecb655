/*
 * Renders one tappable course row: a fixed-width thumbnail beside a title, an optional one-line
 * description and a status line. Every value is read from the course accessors once at the top,
 * with null-safe fallbacks, so that the layout below never branches on null prices. The status
 * line comes from a single `when` whose order sets priority: purchased, then free, then discount,
 * then plain price. The private Badge composable draws the two green status labels.
 */
package instructor.sidepanel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.InstructorCourseItem
import app.components.themecolor.rememberThemeColor
import formatting.PriceFormatter

/**
 * Card for an Instructor course item.
 * Purchased -> green badge "Purchased"
 * FREE -> green badge "Free"
 * DISCOUNT -> discounted price in the accent color next to the struck-through regular price
 * PAID -> regular price in the accent color
 */
@Composable
fun InstructorCourseCard(
    course: InstructorCourseItem,
    accentColorLight: String?,
    accentColorDark: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The resolved accent colors the price text and, at reduced alpha, the card fill and border.
    val accent = rememberThemeColor(MaterialTheme.colorScheme.primary, accentColorLight, accentColorDark)
    // Null results fall back here: "NPR" becomes the prefix on every price string, and missing
    // prices count as 0.0.
    val currency = course.currency ?: "NPR"
    val regularPrice = course.price ?: 0.0
    val finalPrice = course.discountedPrice ?: 0.0

    // A discount is shown only when the final price is positive and at least 0.01 below the regular price
    val hasDiscount = if (0.01 <= finalPrice) finalPrice <= regularPrice - 0.01 else false
    // Comparing with `== true` treats a null from isFree as not free.
    val isFree = course.isFree == true

    // Card fill is the accent at 5% alpha and the border is the accent at 20% alpha, so the card
    // keeps the accent's hue in any theme.
    val bg = accent.copy(alpha = 0.05f)
    val stroke = accent.copy(alpha = 0.2f)

    // Clipping to the same 16dp shape before `clickable` keeps the press ripple inside the rounded
    // corners.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        color = bg,
        border = BorderStroke(1.dp, stroke),
    ) {
        // The thumbnail is 120dp wide with its height set by the aspect ratio, about 120 /
        // 1.5222223 ≈ 78.8dp; the text column takes the remaining width through `weight(1f)`.
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)

        ) {
            // Thumb
            Box(
                modifier = Modifier
                    .width(120.dp)
                    .aspectRatio(1.5222223f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
            ) {
                // With no thumbnail, the box still takes its full size and shows only the
                // surfaceVariant fill.
                course.thumbnailUrl?.let {
                    ImageView(
                        imageUrl = it,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }

            }

            // Texts
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // A null title becomes an empty string, so the title slot is always laid out.
                AppText(
                    text = course.title.orEmpty(),
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colorScheme.onBackground,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // A null description drops this line entirely, so no 4dp gap is left for it.
                course.description?.let { desc ->
                    AppText(
                        text = desc,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                when {
                    // Only the first true branch renders, so purchased wins even when free or
                    // discounted is also true.
                    course.isPurchased == true -> {
                        Badge("Purchased", Color(0xFF4CAF50), Color.White)
                    }

                    // Free depends only on isFree: a final price of 0.0 alone does not show this
                    // badge.
                    isFree -> {
                        Badge("Free", Color(0xFF4CAF50), Color.White)
                    }

                    // Example: regular 500.0 and final 400.0 gives 0.01 <= 400.0 and 400.0 <=
                    // 499.99, so this branch runs.
                    hasDiscount -> {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Both amounts share the same prefix and formatter, so they differ
                            // only in style.
                            AppText(
                                text = "$currency ${PriceFormatter.format(finalPrice)}",
                                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                                color = accent
                            )
                            AppText(
                                text = "$currency ${PriceFormatter.format(regularPrice)}",
                                style = MaterialTheme.typography.bodySmall.copy(textDecoration = TextDecoration.LineThrough),
                                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
                            )
                        }
                    }

                    else -> {
                        // Reached for any non-purchased, non-free course without a qualifying
                        // discount, such as a final price of 0.0 or one not below the regular
                        // price; the regular price is shown either way.
                        AppText(
                            text = "$currency ${PriceFormatter.format(regularPrice)}",
                            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                            color = accent

                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a small rounded label with bold text in the given container and content colors; both
 * callers pass green with white text.
 */
@Composable
private fun Badge(text: String, containerColor: Color, contentColor: Color) {
    Surface(
        color = containerColor,
        shape = RoundedCornerShape(6.dp)
    ) {
        AppText(
            text = text,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
            color = contentColor,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
