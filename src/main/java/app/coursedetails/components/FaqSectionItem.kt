/*
 * Renders a collapsible FAQ section: an optional heading followed by one card per FAQ entry, where
 * tapping a card shows or hides its answer. FaqSectionItem resolves every color once from the
 * wrapper's light and dark values with theme fallbacks, then hands them down through FaqItemCard
 * to FaqItemCardBody, FaqItemCardIcon and FaqAnswerContent. Expansion state is not held here: the
 * caller owns the set of expanded ids and updates it from onFaqClick, and each card simply
 * reflects whether its id is in that set.
 */
package app.coursedetails.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.text.AppText
import components.modifiers.sClickable
import com.selvario.models.FaqItem
import com.selvario.models.FaqWrapper
import app.icons.SIconView

@Composable
fun FaqSectionItem(
    faqWrapper: FaqWrapper,
    expandedFaqs: Set<String>,
    onFaqClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val isDarkTheme = isSystemInDarkTheme()

    // colors with fallbacks
    val sectionTitleColor: Color = faqColor(
        fallback = MaterialTheme.colorScheme.onSurface,
        light = faqWrapper.titleColorLight,
        dark = faqWrapper.titleColorDark
    )
    val questionTextColor: Color = faqColor(
        fallback = MaterialTheme.colorScheme.onSurface,
        light = faqWrapper.questionColorLight,
        dark = faqWrapper.questionColorDark
    )
    val answerTextColor: Color = faqColor(
        fallback = MaterialTheme.colorScheme.onSurfaceVariant,
        light = faqWrapper.answerColorLight,
        dark = faqWrapper.answerColorDark
    )
    val iconColor: Color = faqColor(
        fallback = MaterialTheme.colorScheme.onSurface,
        light = faqWrapper.iconColorLight,
        dark = faqWrapper.iconColorDark
    )
    val dividerColor: Color = faqColor(
        fallback = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
        light = faqWrapper.dividerColorLight,
        dark = faqWrapper.dividerColorDark
    )
    val faqBackgroundColor: Color = faqColor(
        fallback = MaterialTheme.colorScheme.surface,
        light = faqWrapper.backgroundColorLight,
        dark = faqWrapper.backgroundColorDark
    )
    val expandedBackgroundColor: Color = faqColor(
        fallback = MaterialTheme.colorScheme.surface,
        light = faqWrapper.expandedBackgroundColorLight,
        dark = faqWrapper.expandedBackgroundColorDark
    )

    // The 20dp spacing sits between the heading block and the card list only, and both get the
    // same horizontal screen padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = HorizontalScreenPadding),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // With a null title the heading block is not emitted, so the list starts at the top with
        // no leading gap.
        faqWrapper.title?.let { title ->
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                AppText(
                    text = title,
                    color = sectionTitleColor,
                    style = MaterialTheme.typography.titleMedium
                        .copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
                )
            }
        }

        // A null faqs list yields no cards at all, while an empty list emits an empty Column.
        faqWrapper.faqs?.let { faqList ->
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                faqList.forEach { faq ->
                    val question = faq.id ?: return@forEach
                    val isExpanded = expandedFaqs.contains(question)
                    // The click lambda is remembered per callback and id, so each card receives
                    // the same lambda instance across recompositions until either key changes.
                    val onClick = remember(onFaqClick, question) { { onFaqClick(question) } }
                    FaqItemCard(
                        faq = faq,
                        isExpanded = isExpanded,
                        questionColor = questionTextColor,
                        answerColor = answerTextColor,
                        iconColor = iconColor,
                        backgroundColor = faqBackgroundColor,
                        expandedBackgroundColor = expandedBackgroundColor,
                        dividerColor = dividerColor,
                        onClick = onClick
                    )

                }
            }
        }
    }
}

@Composable
private fun FaqItemCard(
    faq: FaqItem,
    isExpanded: Boolean,
    questionColor: Color?,
    answerColor: Color?,
    iconColor: Color?,
    backgroundColor: Color?,
    expandedBackgroundColor: Color?,
    dividerColor: Color?,
    onClick: () -> Unit
) {
    // Turning the plus icon 45 degrees makes it read as a cross when expanded. A damping ratio of
    // 0.5 lets the spring overshoot and settle, giving a small wobble.
    val rotation by animateFloatAsState(
        targetValue = if (isExpanded) 45f else 0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "icon_rotation",
    )
    // When expanded, the border takes the icon color, or primary if that is null. When collapsed,
    // it takes the divider color, or outline at 30% alpha.
    val borderTarget = if (isExpanded) {
        iconColor ?: MaterialTheme.colorScheme.primary
    } else {
        dividerColor ?: MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
    }
    // The border color fades over 300ms between the collapsed and expanded targets instead of
    // snapping.
    val borderColor by animateColorAsState(
        targetValue = borderTarget,
        animationSpec = tween(durationMillis = 300),
        label = "border_color",
    )
    // The background switches immediately without animation. Null colors fall back to a
    // half-transparent surfaceVariant when expanded, or to plain surface when collapsed.
    val cardBackgroundColor = if (isExpanded) {
        expandedBackgroundColor ?: MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    } else {
        backgroundColor ?: MaterialTheme.colorScheme.surface
    }

    // The Surface draws the rounded background and the 2dp tonal elevation, while the border and
    // click area are drawn in FaqItemCardBody using the same 16dp shape so their outlines match.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = cardBackgroundColor,
        tonalElevation = if (isExpanded) 2.dp else 0.dp,
    ) {
        FaqItemCardBody(
            isExpanded = isExpanded,
            onClick = onClick,
            borderColor = borderColor,
            iconRotation = rotation,
            faq = faq,
            questionColor = questionColor,
            answerColor = answerColor,
            iconColor = iconColor,
            dividerColor = dividerColor
        )
    }
}

@Composable
private fun FaqItemCardBody(
    isExpanded: Boolean,
    onClick: () -> Unit,
    borderColor: Color,
    iconRotation: Float,
    faq: FaqItem,
    questionColor: Color?,
    answerColor: Color?,
    iconColor: Color?,
    dividerColor: Color?
) {
    // Modifier order matters here. The border is drawn on the full card, the clip comes before the
    // click modifier so anything it draws stays inside the rounded corners, and the padding comes
    // last so the padded margin also receives taps. The border thickens from 1dp to 2dp when
    // expanded.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = if (isExpanded) 2.dp else 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(16.dp)
            )
            .clip(RoundedCornerShape(16.dp))
            .sClickable(onClick = onClick)
            .padding(20.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the question take all width not used by the 40dp icon, so long
            // questions wrap instead of pushing the icon out. The 16dp end padding keeps the text
            // away from it, and a null question shows as empty text.
            AppText(
                text = faq.question.orEmpty(),
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 16.dp),
                color = questionColor ?: MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 26.sp
                )
            )
            FaqItemCardIcon(
                iconColor = iconColor,
                rotation = iconRotation
            )
        }

        // Expanding fades in over 300ms while the height grows on a critically damped spring, so
        // there is no overshoot. Collapsing uses a shorter 200ms fade and shrink. The answer stays
        // composed only while it is visible or animating.
        AnimatedVisibility(
            visible = isExpanded,
            enter = fadeIn(animationSpec = tween(durationMillis = 300)) +
                expandVertically(animationSpec = spring(dampingRatio = 1f, stiffness = 1500f)),
            exit = fadeOut(animationSpec = tween(durationMillis = 200)) +
                shrinkVertically(animationSpec = tween(durationMillis = 200))
        ) {
            FaqAnswerContent(
                answerColor = answerColor,
                faq = faq,
                dividerColor = dividerColor
            )
        }
    }
}

@Composable
private fun FaqItemCardIcon(
    iconColor: Color?,
    rotation: Float
) {
    // The 40dp rounded square is tinted with the icon color at 10% alpha, giving a faint backdrop
    // behind the full-strength 24dp icon.
    Surface(
        modifier = Modifier.size(40.dp),
        shape = RoundedCornerShape(8.dp),
        color = (iconColor ?: MaterialTheme.colorScheme.primary).copy(alpha = 0.1f)
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            SIconView(
                imageVector = Icons.Default.Add,
                modifier = Modifier
                    .size(24.dp)
                    .rotate(rotation),
                tint = iconColor ?: MaterialTheme.colorScheme.primary
            )
        }
    }
}

@Composable
private fun FaqAnswerContent(
    answerColor: Color?,
    faq: FaqItem,
    dividerColor: Color?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // The 16dp spacers and the divider live inside the animated block, so the gap between
        // question and answer collapses along with the answer.
        Spacer(Modifier.height(16.dp))
        Divider(
            thickness = 1.dp,
            color = dividerColor ?: MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
        )
        Spacer(Modifier.height(16.dp))
        // A null answer renders as empty text. Without an answer color, the text falls back to
        // onSurface at 80% alpha, which is softer than the question.
        AppText(
            text = faq.answer.orEmpty(),
            color = answerColor ?: MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp, lineHeight = 26.sp)
        )
    }
}
