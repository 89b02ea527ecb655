package app.instructor.components

import P.O_2
import P.aJ
import P.aM_2
import P.ao_2
import P.av
import P.j
import P.k_2
import P.ac

import aG.d

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ay_2
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.icon.drawIcon
import app.resources.StringResources
import app.resources.courses
import app.resources.students

import bk.s

import com.selvario.components.text.STextView
import com.selvario.models.InstructorDataResponse
import com.selvario.models.SocialLink

import kv.E

/**
 * Stats row showing course and student counts.
 */
@Composable
fun InstructorStatsRow(
    response: InstructorDataResponse,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
    ) {
        // A null count hides its item, but zero is still shown. If both counts are null, the row
        // is empty but keeps its full width.
        response.courseCount?.let { courses ->
            InstructorStatItem(
                value = courses.toString(),
                label = E.a(StringResources.courses),
                textColor = textColor,
            )
        }
        response.studentCount?.let { students ->
            InstructorStatItem(
                value = students.toString(),
                label = E.a(StringResources.students),
                textColor = textColor,
            )
        }
    }
}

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
            style = MaterialTheme.typography.d().copy(
                fontWeight = FontWeight.Companion.i(),
            ),
            color = textColor,
        )
        // The label is uppercased and kept to one line, so long translations are cut rather than
        // wrapped.
        STextView.renderText(
            text = label.uppercase(),
            style = MaterialTheme.typography.n().copy(
                fontWeight = FontWeight.Companion.h(),
                letterSpacing = 1.5.sp,
            ),
            color = textColor.copy(alpha = 0.6f),
            textAlign = s.a.b(),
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
        // Splitting on "\n" alone would give the same pieces, since the empty piece between two
        // newlines is dropped by the blank filter. For example, "A\n\nB\nC" becomes "A", "B", "C".
        // An empty or all-blank bio renders no text.
        val paragraphs = bio.split("\n\n", "\n").filter { it.isNotBlank() }

        paragraphs.forEach { paragraph ->
            STextView.renderText(
                text = paragraph.trim(),
                style = MaterialTheme.typography.k().copy(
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
    // An empty list returns before the Row, so the modifier's spacing or padding takes no space at
    // all.
    if (socialLinks.isEmpty()) return

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        socialLinks.forEach { link ->
            ay_2.a(
                onClick = {},
            ){
                val icon = link.platform.toSocialIcon()
                drawIcon(
                    drawableIcon = icon,
                    modifier = Modifier,
                    tint = textColor.copy(alpha = 0.7f),
                )
            }
        }
    }
}

private fun String?.toSocialIcon(): d {
    // The platform name is lowercased so "LinkedIn" and "linkedin" match. A null platform gets the
    // same fallback icon as an unknown one.
    val key = this?.lowercase() ?: return ac.a(M.a.a.a())
    // "twitter" and "x" share one icon.
    return when (key) {
        "twitter", "x" -> aM_2.a(M.a.a.a())
        "dribbble" -> ao_2.a(M.a.a.a())
        "behance" -> j.a(M.a.a.a())
        "pinterest" -> av.a(M.a.a.a())
        "instagram" -> O_2.a(M.a.a.a())
        "facebook" -> aJ.a(M.a.a.a())
        "linkedin" -> k_2.a(M.a.a.a())
        else -> ac.a(M.a.a.a())
    }
}
