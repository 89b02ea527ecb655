/*
 * Renders an instructor's profile pieces as Compose UI: a row of course and student counts, a
 * biography split into paragraphs, and a row of social-platform icons. Each public composable
 * stands alone and takes its colour from the caller. Every text piece goes through
 * STextView.renderText, and secondary text is drawn at reduced alpha of that colour. The social
 * row picks each icon by matching the link's platform string in a private extension.
 */
package app.instructor.components


import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material.icons.Icons
import androidx.compose.material3.IconButton
import androidx.compose.ui.text.style.TextAlign
import app.icons.vectors.Behance
import app.icons.vectors.Dribbble
import app.icons.vectors.Facebook
import app.icons.vectors.Instagram
import app.icons.vectors.LinkedIn
import app.icons.vectors.Pinterest
import app.icons.vectors.Twitter
import app.icons.vectors.WebLink
import app.resources.Res
import org.jetbrains.compose.resources.stringResource

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.icon.drawIcon
import app.resources.courses
import app.resources.students


import com.selvario.components.text.STextView
import com.selvario.models.InstructorDataResponse
import com.selvario.models.SocialLink


/**
 * Stats row showing course and student counts.
 */
@Composable
fun InstructorStatsRow(
    response: InstructorDataResponse,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    // Items sit 40dp apart, starting from the left edge. If both counts are null, this row still
    // fills the width but has nothing in it.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
    ) {
        // A null count drops its whole item, label included, rather than showing zero. For
        // example, coursesCount 12 with studentsCount null shows only "12" over the courses label.
        response.coursesCount?.let { courses ->
            InstructorStatItem(
                value = courses.toString(),
                label = stringResource(Res.string.courses),
                textColor = textColor,
            )
        }
        response.studentsCount?.let { students ->
            InstructorStatItem(
                value = students.toString(),
                label = stringResource(Res.string.students),
                textColor = textColor,
            )
        }
    }
}

/**
 * Stacks the number above its label with 4dp between them. The label is uppercased, drawn at 60%
 * alpha and cut to one line.
 */
@Composable
private fun InstructorStatItem(
    value: String,
    label: String,
    textColor: Color,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        STextView.renderText(
            text = value,
            style = MaterialTheme.typography.headlineLarge.copy(
                fontWeight = FontWeight.Black,
            ),
            color = textColor,
        )
        STextView.renderText(
            text = label.uppercase(),
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 1.5.sp,
            ),
            color = textColor.copy(alpha = 0.6f),
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

/**
 * Instructor biography text.
 */
@Composable
fun InstructorBio(
    bio: String,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // "\n\n" is listed first, so a blank-line break is taken as one delimiter; any stray
        // single newline splits again. For example, "a\n\n\nb" yields "a", "", "b", and the filter
        // removes the empty piece. A blank bio leaves an empty Column.
        val paragraphs = bio.split("\n\n", "\n").filter { it.isNotBlank() }

        // Each piece is trimmed, so leading or trailing spaces around a newline are not drawn.
        paragraphs.forEach { paragraph ->
            STextView.renderText(
                text = paragraph.trim(),
                style = MaterialTheme.typography.bodyMedium.copy(
                    lineHeight = 24.sp,
                ),
                color = textColor.copy(alpha = 0.75f),
            )
        }
    }
}

/**
 * Social links row with platform icons.
 */
@Composable
fun InstructorSocialLinksRow(
    socialLinks: List<SocialLink>,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    // Returning early emits nothing, so an empty list takes up no space in the caller's layout.
    if (socialLinks.isEmpty()) return

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        socialLinks.forEach { link ->
            IconButton(
                onClick = {},
            ){
                // The icon is chosen by platform name alone; the link's other fields are not read
                // here.
                val icon = link.platform.toSocialIcon()
                drawIcon(
                    imageVector = icon,
                    modifier = Modifier,
                    tint = textColor.copy(alpha = 0.7f),
                )
            }
        }
    }
}

/**
 * A null platform or an unknown name falls back to the generic web-link icon.
 */
private fun String?.toSocialIcon(): ImageVector {
    val key = this?.lowercase() ?: return Icons.Default.WebLink
    // Matching is done on the lowercased name, so "LinkedIn" and "linkedin" match alike. "twitter"
    // and "x" share one icon.
    return when (key) {
        "twitter", "x" -> Icons.Default.Twitter
        "dribbble" -> Icons.Default.Dribbble
        "behance" -> Icons.Default.Behance
        "pinterest" -> Icons.Default.Pinterest
        "instagram" -> Icons.Default.Instagram
        "facebook" -> Icons.Default.Facebook
        "linkedin" -> Icons.Default.LinkedIn
        else -> Icons.Default.WebLink
    }
}
