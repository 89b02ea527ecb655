/*
 * The small parts the learn cards share: the gradient brush, the glowing card box and its header,
 * the white badge and pill button on the gradient, and one selectable chapter row.
 */
package app.learn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.learn.LearnChapter
import palette.masteryColor
import kotlin.math.roundToInt

/** The brush of the learn cards' small round marks: the cards' gradient. */
@Composable
internal fun learnCardBrush(): Brush = learnGradient()

/** A learn card's gradient box; [moving] lets its highlight and motes drift. */
@Composable
internal fun LearnCardBox(
    modifier: Modifier = Modifier,
    moving: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) = LearnGlow(modifier = modifier, moving = moving, content = content)

/** The top line of a learn card on the gradient: the quiz mark and the area's name. */
@Composable
internal fun LearnCardHeader() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = Icons.Rounded.Quiz,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(6.dp))
        learnBadge("DAILY")
    }
}

/** A small white-on-glass label on the gradient. */
@Composable
internal fun learnBadge(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color.White.copy(alpha = 0.2f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
    )
}

/** A white pill button on the gradient. */
@Composable
internal fun learnPillButton(text: String, onClick: () -> Unit, enabled: Boolean = true) {
    Text(
        text = text,
        color = if (enabled) learnDeep() else learnDeep().copy(alpha = 0.5f),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color.White.copy(alpha = if (enabled) 1f else 0.6f))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 9.dp),
    )
}

/**
 * One chapter to choose: a tick when [selected], its title, the course it belongs to when
 * [courseTitle] is given, and how well it is known.
 */
@Composable
internal fun chapterRow(chapter: LearnChapter, courseTitle: String?, selected: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) colors.primary.copy(alpha = 0.08f) else colors.surfaceContainerHigh)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(if (selected) colors.primary else colors.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) {
                Icon(Icons.Rounded.Check, contentDescription = "Chosen", modifier = Modifier.size(16.dp), tint = Color.White)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                chapter.title,
                color = colors.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
            )
            val details = listOfNotNull(
                courseTitle,
                if (chapter.answered > 0) "${chapter.correct} of ${chapter.answered} right" else "Not practised yet",
            ).joinToString(" · ")
            Text(details, color = colors.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.bodySmall)
        }
        chapter.mastery?.let { mastery ->
            Text(
                "${(mastery * 100).roundToInt()}%",
                color = masteryColor(mastery),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
