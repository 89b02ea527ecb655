/*
 * Renders an instructor profile section from an InstructorWrapper, stacking a title, chips, photo,
 * a "View more" button, social icons, location, bio paragraphs and course/student counts in a
 * single column. Colors are resolved first from the wrapper's light and dark values, with theme
 * defaults passed alongside. Every section after the title is optional and appears only when its
 * data is non-null, and for lists, non-empty. The only outward action is the button, which hands
 * the instructor id to goInstructorScreen.
 */
package coursedetails.components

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ay_2
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.renderText
import com.selvario.models.InstructorWrapper
import app.components.themecolor.rememberThemeColor
import app.icon.drawIcon
import app.dashboard.component.CourseChip
import app.style.SizeTokens
import app.style.extendedColors
import icons.Behance
import icons.Dribbble
import icons.Facebook
import icons.Instagram
import icons.LinkedIn
import icons.Pinterest
import icons.WebLink
import icons.XTwitter

/**
 * Composable that renders detailed instructor information using wrapper data.
 *
 * @param instructorWrapper Wrapper containing instructor data and its color settings
 * @param goInstructorScreen Called with the instructor id when "View more" is clicked
 * @param modifier Modifier for styling
 */
@Composable
fun InstructorDetailSectionItem(
    instructorWrapper: InstructorWrapper,
    goInstructorScreen: (String) -> Unit = { },
    modifier: Modifier = Modifier
) {
    // Resolve theme colors from the wrapper's color settings
    val titleColor = rememberThemeColor(
        MaterialTheme.colorScheme.primary,
        instructorWrapper.titleTextCourse,
        instructorWrapper.titleTextCourseDark
    )

    // This color is used only as the background of the photo frame, not for the subtitle text,
    // which is drawn with titleColor at 0.7 alpha.
    val subtitleColor = rememberThemeColor(
        MaterialTheme.colorScheme.surfaceVariant,
        instructorWrapper.subtitleTextCourse,
        instructorWrapper.subtitleTextCourseDark
    )

    // Used only as the container color of the "View more" button.
    val backgroundColor = rememberThemeColor(
        MaterialTheme.extendedColors.buttonBackground,
        instructorWrapper.backgroundColor,
        instructorWrapper.backgroundColorDark
    )

    // Tints both the icon and the label inside the button so they match.
    val primaryTextColor = rememberThemeColor(
        MaterialTheme.extendedColors.buttonContent,
        instructorWrapper.instructorPrimaryText,
        instructorWrapper.instructorPrimaryTextDark
    )

    // The four color lookups above run on every composition; when the wrapper has no instructor,
    // the function returns here and emits nothing at all.
    val instructor = instructorWrapper.instructor ?: return

    // The 20dp spacing applies between every direct child, including the stats row at the end even
    // when it has no content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SizeTokens.iconSizeCompact),
        verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // An explicit title wins; otherwise it is built from the name, and with no name
                // the text becomes "A course by " with a trailing space.
                renderText(
                    text = instructorWrapper.title ?: "A course by ${instructor.instructorData?.name ?: ""}",
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                    color = titleColor
                )

                // The subtitle lives inside this row, so a null or empty chip list hides the
                // subtitle too, even when one is set.
                instructorWrapper.chips?.let { chips ->
                    if (chips.isNotEmpty()) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            chips.forEach { chip ->
                                CourseChip(chipData = chip)
                            }

                            // The subtitle is shown next to the chips
                            instructorWrapper.subtitle?.let { subtitle ->
                                renderText(
                                    text = subtitle,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = titleColor.copy(alpha = 0.7f)
                                )
                            }
                        }
                    }
                }
            }

            // The outer box takes the full width but wraps its child to the start, so a photo
            // narrower than the screen sits at the left edge.
            instructor.instructorData?.photoUrl?.let { photoUrl ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.Start)
                ) {
                    // Width is capped at 300dp and height follows from the 0.8 ratio, so a
                    // 300dp-wide frame is 375dp tall; the background shows wherever the image does
                    // not cover it.
                    Box(
                        modifier = Modifier
                            .widthIn(max = 300.dp)
                            .aspectRatio(0.8f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(subtitleColor)
                    ) {
                        SImageViewAsync(
                            imageUrl = photoUrl,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }

            // The comparison with true handles a nullable flag, so both null and false hide the
            // button.
            if (instructor.showViewMore == true) {
                // A missing instructor id is passed on as an empty string rather than skipping the
                // callback.
                Button(
                    onClick  = {goInstructorScreen(instructor.instructorData?.id ?: "")},
                    modifier = Modifier
                        .widthIn(max = 300.dp)
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = backgroundColor
                    )
                ) {
                    // widthIn before fillMaxWidth makes the button fill the available width up to
                    // 300dp, the same cap as the photo.
                    drawIcon(
                        imageVector = Icons.Default.WebLink,
                        modifier = Modifier.size(20.dp),
                        tint = primaryTextColor
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    renderText(
                        text = "View more",
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                        color = primaryTextColor
                    )
                }
            }

            // A null or empty list renders no row, so no gap is reserved for it.
            instructor.socialLinks?.let { links ->
                if (links.isNotEmpty())
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        links.forEach { link ->
                            // Unknown or missing platforms fall back to a generic icon
                            val icon = link.platform
                                ?.lowercase()?.let {
                                    when (it) {
                                        "instagram" -> Icons.Default.Instagram
                                        "facebook" -> Icons.Default.Facebook
                                        "twitter", "x" -> Icons.Default.XTwitter
                                        "linkedin" -> Icons.Default.LinkedIn
                                        "pinterest" -> Icons.Default.Pinterest
                                        "behance" -> Icons.Default.Behance
                                        "dribbble" -> Icons.Default.Dribbble
                                        else -> Icons.Default.WebLink
                                    }
                                }
                                ?: Icons.Default.WebLink

                            ay_2.a({ }) {
                                drawIcon(
                                    imageVector = icon,
                                    modifier = Modifier.size(24.dp),
                                    tint = titleColor.copy(alpha = 0.7f)
                                )
                            }
                        }
                    }
            }

            // Location is drawn at 0.6 alpha, the same level as the stat labels, and is skipped
            // when null.
            instructorWrapper.instructorLocation
                ?.let {
                    renderText(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        color = titleColor.copy(alpha = 0.6f)
                    )
                }

            instructor.bio?.let { bioText ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Split tries "\n\n" before "\n" at each position, so "A\n\n\nB\nC" yields
                    // "A", "", "B", "C"; the blank piece is dropped, and in effect every non-blank
                    // line becomes its own paragraph.
                    bioText.split("\n\n", "\n").forEach { paragraph ->
                        if (paragraph.isNotBlank()) {
                            // Trimming removes surrounding whitespace, including a carriage return
                            // left over from Windows line endings.
                            renderText(
                                text = paragraph.trim(),
                                style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 24.sp),
                                color = titleColor.copy(alpha = 0.85f)
                            )
                        }
                    }
                }
            }

            // Each stat column is optional on its own; when both counts are null the row stays in
            // place with no children.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(32.dp)
            ) {
                instructor.courseCount?.let { courses ->
                    Column(
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The count is shown through plain string interpolation, with no grouping
                        // or abbreviation, so 12000 appears as "12000".
                        renderText(
                            text = "$courses",
                            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                            color = titleColor
                        )
                        renderText(
                            text = "Courses",
                            style = MaterialTheme.typography.bodySmall,
                            color = titleColor.copy(alpha = 0.6f)
                        )
                    }
                }

                // Mirrors the course column, sharing the same styles, so the two stats line up
                // side by side 32dp apart.
                instructor.studentCount?.let { students ->
                    Column(
                        horizontalAlignment = Alignment.Start
                    ) {
                        renderText(
                            text = "$students",
                            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                            color = titleColor
                        )
                        renderText(
                            text = "Students",
                            style = MaterialTheme.typography.bodySmall,
                            color = titleColor.copy(alpha = 0.6f)
                        )
                    }
                }
            }
        }
}
