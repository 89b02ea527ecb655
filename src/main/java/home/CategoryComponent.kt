/*
 * Stateless Compose UI for a category tile and a courses section header. CategoryComponent layers
 * an async image, a translucent black scrim, and a centered title and course-count row. It uses
 * CategoryCount to build that icon-plus-text row. CoursesSectionHeader lays out an optional round
 * avatar, a weighted title and description column, and an optional forward button whose click goes
 * to onViewMoreClick.
 */
package home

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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.button.SIconButton
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.STextView
import com.selvario.models.CategoryData
import drawables.moduleIcon
import icon.SIcon
import res.SCourseResource
import theme.appColorScheme
import vectors.arrowForward

@Composable
fun CategoryComponent(category: CategoryData, modifier: Modifier = Modifier) {
    // Clipping the Box clips the image and the scrim together, so both get the same 12dp rounded
    // corners.
    val shape = RoundedCornerShape(12.dp)

    // The caller's modifier must give this Box a size, because every child uses matchParentSize
    // and so adds nothing to the Box's measured size.
    Box(
        modifier = modifier
            .clip(shape)
    ) {
        // When image is null, no picture is drawn, but the scrim still fills the Box.
        category.image?.let {
            SImageViewAsync(
                url = it,
                modifier = Modifier.matchParentSize()
            )
        }

        // The black scrim at 0.4 alpha darkens the image so the white title and count stay
        // readable.
        Column(
            modifier = Modifier
                .matchParentSize()
                .background(Color.Black.copy(alpha = 0.4f)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Title
            category.title?.let {
                STextView(
                    text = it,
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                    color = Color.White,
                    maxLines = 2
                )
            }

            // This spacer is always emitted, even when the title or the count is null.
            Spacer(Modifier.height(8.dp))

            category.courseCount?.let {
                // The count is turned into its label here, so a courseCount of 5 becomes "5
                // Courses".
                CategoryCount(countWithWord = "$it Courses")
            }
        }
    }
}

@Composable
fun CategoryCount(countWithWord: String, modifier: Modifier = Modifier) {
    // remember keeps the same bitmap across recompositions instead of reading the resource again.
    val bitmap: ImageBitmap = remember { SCourseResource.Drawables.moduleIcon }
    // One color is shared by the icon tint and the text so they always match.
    val ct = Color.White
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        modifier = modifier
    ) {
        SIcon(
            bitmap = bitmap,
            size = 12,
            contentDescription = null,
            tint = ct
        )

        STextView(
            countWithWord,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.sp, fontWeight = FontWeight.Light),
            color = ct,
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
    Row(
        modifier = modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar and its 12dp gap appear only together, and only when image is non-null.
        image?.let{
            SImageViewAsync(
                url = image,
                modifier = Modifier.clip(CircleShape),
                size = 36
            )
            Spacer(Modifier.width(12.dp))
        }

        // Title and description
        Column(
            Modifier.weight(1f)
        ) {
            // A null title renders as an empty string, so the column still holds its title row.
            STextView(
                text = title ?: "",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            // The 4dp gap is added only along with a description, so there is no stray space below
            // a lone title.
            description?.let{
                Spacer(Modifier.height(4.dp))
                STextView(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = MaterialTheme.appColorScheme.onSurface.copy(alpha = 0.8f),
                    maxLines = 2
                )
            }
        }

        // This gap is always emitted, even when the forward button is hidden.
        Spacer(Modifier.width(6.dp))

        // Right content
        if (shouldShowMore) {
            // The button is shown only when shouldShowMore is true, and its click is passed
            // straight to onViewMoreClick.
            SIconButton(
                icon = SCourseResource.Vectors.Filled.arrowForward,
                showBackground = false,
                onClick = onViewMoreClick
            )
        }
    }
}
