/*
 * Renders an instructor section for a course detail screen from an InstructorWrapper, and draws
 * nothing unless the wrapper's instructorDetails is present. The main composable first resolves
 * four colors through themedColor, each from a theme default plus the wrapper's light and dark
 * values. It then passes these colors to the private helpers for text, image background, button
 * and icons. Content runs top to bottom: title with chips and subtitle, portrait image, a
 * view-more button that hands the instructor id to goInstructorScreen, social icons, about text,
 * paragraph-split description and a row of course and student counts. Each block is skipped when
 * its data is null or empty.
 */
package app.coursedetails.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.InstructorDataResponse
import com.selvario.models.InstructorWrapper
import app.dashboard.component.CourseChip
import app.icons.SIconView
import app.icons.vectors.Behance
import app.icons.vectors.Dribbble
import app.icons.vectors.Facebook
import app.icons.vectors.Instagram
import app.icons.vectors.LinkedIn
import app.icons.vectors.Pinterest
import app.icons.vectors.Twitter
import app.icons.vectors.WebLink
import app.theme.Dimens
import theme.themedColor

@Composable
fun InstructorDetailSectionItem(
    instructorWrapper: InstructorWrapper,
    goInstructorScreen: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // These colors are resolved once per composition and shared by every block below. The faded
    // text variants, from 0.6 to 0.85 alpha, are derived from textPrimary with copy rather than
    // resolved separately.
    val textPrimary = themedColor(
        MaterialTheme.colorScheme.primary,
        instructorWrapper.textColorLight,
        instructorWrapper.textColorDark
    )
    val imageBackground = themedColor(
        MaterialTheme.colorScheme.surfaceVariant,
        instructorWrapper.backgroundColorLight,
        instructorWrapper.backgroundColorDark
    )
    val buttonContainer = themedColor(
        MaterialTheme.customColors.buttonContainer,
        instructorWrapper.buttonColorLight,
        instructorWrapper.buttonColorDark
    )
    val buttonContent = themedColor(
        MaterialTheme.customColors.buttonContent,
        instructorWrapper.buttonTextColorLight,
        instructorWrapper.buttonTextColorDark
    )

    // When instructorDetails is null the composable emits nothing, although the colors above are
    // still computed.
    instructorWrapper.instructorDetails?.let { response ->
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.dimen1),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Course title and instructor name
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // An explicit title wins. Otherwise the instructor name is inlined, and a missing
                // name still produces "A course by " with a trailing space instead of hiding the
                // title.
                val title = instructorWrapper.title ?: "A course by ${response.instructor?.name.orEmpty()}"
                AppText(
                    text = title,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                    color = textPrimary
                )
                // The subtitle is placed inside this Row, so it appears only when at least one
                // chip exists. A null or empty chip list hides both the chips and the subtitle.
                instructorWrapper.chips?.takeIf { it.isNotEmpty() }?.let { chips ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        chips.forEach {
                            CourseChip(it)
                        }
                        instructorWrapper.subtitle?.let {
                            AppText(
                                text = it,
                                style = MaterialTheme.typography.bodyMedium,
                                color = textPrimary.copy(alpha = .7f)
                            )
                        }
                    }
                }
            }

            // Instructor Image
            response.instructor?.imageUrl?.let { url ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.Start)
                ) {
                    // Width is capped at 300dp, and aspectRatio 0.8 makes the height the width
                    // divided by 0.8, so at the cap the frame is 300 by 375dp. The outer Box with
                    // wrapContentWidth(Alignment.Start) keeps the frame left-aligned when the
                    // column is wider.
                    Box(
                        modifier = Modifier
                            .widthIn(max = 300.dp)
                            .aspectRatio(0.8f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(imageBackground),
                    ) {
                        // Crop fills the rounded frame, trimming any part of the image that does
                        // not fit the 0.8 ratio, with imageBackground painted behind it.
                        ImageView(
                            url = url,
                            modifier = Modifier
                                .fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }

            // showViewMore is nullable, so comparing it with true treats null the same as false.
            if (response.showViewMore == true) {
                // The button fills the column width up to a 300dp cap, matching the image above,
                // with a fixed 48dp height.
                Button(
                    onClick = { notifyInstructorClick(goInstructorScreen, response) },
                    modifier = Modifier
                        .widthIn(max = 300.dp)
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = buttonContainer),
                    content = { viewMoreContent(buttonContent) },
                )
            }

            response.socialLinks?.takeIf { it.isNotEmpty() }?.let { socials ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    socials.forEach { link ->
                        val key = link.platform?.lowercase()
                        // Platform names are lowercased before matching, so "LinkedIn" and
                        // "linkedin" hit the same branch. Both "x" and "twitter" map to the
                        // Twitter icon, and a null or unrecognised platform falls back to the
                        // generic web link icon.
                        val icon = when (key) {
                            "instagram" -> Icons.Default.Instagram
                            "facebook" -> Icons.Default.Facebook
                            "linkedin" -> Icons.Default.LinkedIn
                            "x" -> Icons.Default.Twitter
                            "pinterest" -> Icons.Default.Pinterest
                            "behance" -> Icons.Default.Behance
                            "dribbble" -> Icons.Default.Dribbble
                            "twitter" -> Icons.Default.Twitter
                            else -> Icons.Default.WebLink
                        }

                        IconButton(
                            onClick = { noOp() },
                            content = { socialIconContent(textPrimary.copy(alpha = 0.7f), icon) }
                        )
                    }
                }
            }

            // about is read from the wrapper rather than the response, but it is still shown only
            // inside the instructorDetails block.
            instructorWrapper.about?.let {
                AppText(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = textPrimary.copy(alpha = 0.6f)
                )
            }

            // Description
            response.description?.let { description ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // split tries "\n\n" before "\n" at each position, so "A\n\nB\nC" yields A, B
                    // and C. A run such as "A\n\n\nB" yields A, an empty piece and B. The blank
                    // check drops the empty piece, and each remaining paragraph is trimmed.
                    description.split("\n\n", "\n").forEach { paragraph ->
                        if (paragraph.isNotBlank()) {
                            AppText(
                                text = paragraph.trim(),
                                style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 24.sp),
                                color = textPrimary.copy(alpha = 0.85f)
                            )
                        }
                    }
                }
            }

            // Each count is rendered independently through WrapperStatItem. When both counts are
            // null the Row is still a child of the column, but it is empty and still receives the
            // parent's 20dp spacing.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(32.dp)
            ) {
                // Stats row
                response.coursesCount?.let { courses ->
                    WrapperStatItem(value = courses.toString(), label = "Courses", textPrimary, textPrimary.copy(alpha = 0.6f))
                }
                response.studentsCount?.let { students ->
                    WrapperStatItem(value = students.toString(), label = "Students", textPrimary, textPrimary.copy(alpha = 0.6f))
                }
            }

        }
    }
}

/**
 * Stacks a bold value above a smaller label. The caller supplies the label color as textPrimary at
 * 0.6 alpha.
 */
@Composable
private fun WrapperStatItem(value: String, label: String, textPrimary: Color, textSecondary: Color) {
    Column {
        AppText(
            text = value,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            color = textPrimary
        )
        AppText(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = textSecondary
        )
    }
}

/**
 * Forwards the instructor id to the navigation callback, substituting an empty string when either
 * the instructor or its id is null. This means the callback always receives a non-null String.
 */
private fun notifyInstructorClick(
    goInstructorScreen: (String) -> Unit,
    response: InstructorDataResponse,
) {
    goInstructorScreen(response.instructor?.id.orEmpty())
}

/**
 * Invoked from the Button's RowScope content lambda, so the 20dp icon, the 8dp spacer and the
 * label sit side by side, all tinted with the supplied content color.
 */
@Composable
private fun viewMoreContent(contentColor: Color) {
    SIconView(
        modifier = Modifier.size(20.dp),
        imageVector = Icons.Default.WebLink,
        tint = contentColor
    )
    Spacer(modifier = Modifier.width(8.dp))
    AppText(
        text = "View more",
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
        color = contentColor
    )
}

/**
 * Draws a 24dp social icon in the given tint. The caller passes textPrimary at 0.7 alpha.
 */
@Composable
private fun socialIconContent(tint: Color, icon: ImageVector) {
    SIconView(
        modifier = Modifier.size(24.dp),
        imageVector = icon,
        tint = tint
    )
}

/**
 * Empty handler passed as the onClick of each social IconButton.
 */
private fun noOp() {}
