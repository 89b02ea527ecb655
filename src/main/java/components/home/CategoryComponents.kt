/*
 * Draws home-screen pieces for course categories: a rounded tile with an optional image under a
 * 40% black scrim that carries the name and a course count, a reusable icon-plus-text count row,
 * and a section header with an optional avatar, title, description and "view more" button. The
 * tile builds its count text and passes it to the count row. No state is shared, and the header's
 * click callback goes straight to its button.
 */
package components.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.Res
import org.jetbrains.compose.resources.painterResource
import com.selvario.components.button.StButton
import app.icons.SIconView
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.CategoryData
import drawables.ic_courses
import strings.view_more
import theme.appColors

/**
 * The tile's size comes only from the caller's modifier, because both layers use matchParentSize
 * and so add nothing to the Box's own measurement.
 */
@Composable
fun CategoryComponent(category: CategoryData, modifier: Modifier = Modifier) {

    // Clipping the Box rounds the corners of both the image and the scrim drawn inside it.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
    ) {
        // image
        category.image?.let {
            ImageView(it, Modifier.matchParentSize())
        }

        // content, drawn over a dimmed background
        Column(
            Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.4f)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // title
            category.name?.let {
                // A null name drops the title, but the 8dp spacer below is still emitted, which
                // shifts any count row off centre.
                AppText(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    color = Color.White,
                    maxLines = 2
                )
            }

            Spacer(Modifier.height(8.dp))

            // row of course count
            category.courseCount?.let {
                // A count of 12 becomes "12 Courses". A null count hides the row entirely.
                CategoryCount("$it Courses")
            }
        }
    }
}

/**
 * The text is shown exactly as given, on one line. remember keeps the same drawable reference
 * across recompositions.
 */
@Composable
fun CategoryCount(countWithWord: String, modifier: Modifier = Modifier) {

    // course count
    val drawable = remember { Res.drawable.ic_courses }
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // icon
        SIconView(painterResource(drawable), size = 12, contentDescription = null, tint = Color.White)
        // count
        AppText(
            text = countWithWord,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.W300
            ),
            color = Color.White,
            maxLines = 1
        )
    }
}

@Composable
fun CoursesSectionHeader(
    title: String?,
    description: String?,
    image: String?,
    shouldShowMore: Boolean,
    onViewMoreClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        image?.let {
            // The avatar is clipped to a circle at size 36. Its 12dp spacer sits in the same let
            // block, so the text starts flush left when there is no image.
            ImageView(it, Modifier.clip(CircleShape), 36)
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) gives the text column the width left over after the avatar, the gap and the
        // button, which pushes the button to the end.
        Column(Modifier.weight(1f)) {
            // A null title renders as empty text rather than removing the line.
            AppText(
                text = title ?: "",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleSmall,
            )
            // The description and its 4dp gap appear together, and only when the description is
            // non-null.
            description?.let {
                Spacer(Modifier.height(4.dp))
                AppText(
                    text = it,
                    color = MaterialTheme.appColors.onBackground.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W600
                    ),
                    maxLines = 2
                )
            }
        }

        // This 6dp gap stays even when the button is hidden.
        Spacer(Modifier.width(6.dp))

        if (shouldShowMore) {
            StButton(text = Res.string.view_more, isPrimary = false, onClick = onViewMoreClick)
        }
    }
}
