/*
 * Renders an FAQ section: an optional heading, then one card per FAQ item that shows its question
 * and a plus icon, and reveals its answer when expanded. Each colour is resolved once for the
 * whole section with rememberThemeColor, from a theme default and the wrapper's light and dark
 * values, and is then passed down to every card. Expansion is not stored here. The caller supplies
 * the set of expanded ids and receives the clicked id through onFaqClick. A card therefore opens
 * only after the caller adds that id to the set and recomposes.
 */
package coursedetails.components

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
import androidx.compose.foundation.clickable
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
import app.components.themecolor.rememberThemeColor
import app.icon.drawIcon
import app.style.SizeTokens
import com.selvario.components.text.AppText
import com.selvario.models.FaqItem
import com.selvario.models.FaqWrapper

/**
 * A stateless section. expandedFaqs holds item ids, and onFaqClick is called with the id of the
 * tapped card, so the caller decides whether that id is toggled, added or removed.
 */
@Composable
public fun FaqSectionItem(faqWrapper: FaqWrapper, expandedFaqs: Set<String>, onFaqClick: (String) -> Unit, modifier: Modifier = Modifier) {
    val isDarkTheme = isSystemInDarkTheme()
    // Each colour gets the same three inputs: a colour-scheme default, plus the wrapper's light
    // and dark override for that role.
    val titleColor: Color = rememberThemeColor(
        lightColor = MaterialTheme.colorScheme.q(),
        themeModeLightColor = faqWrapper.titleColorLight,
        themeModeDarkColor = faqWrapper.titleColorDark
    )
    val questionColor: Color = rememberThemeColor(
        lightColor = MaterialTheme.colorScheme.q(),
        themeModeLightColor = faqWrapper.questionColorLight,
        themeModeDarkColor = faqWrapper.questionColorDark
    )
    val answerColor: Color = rememberThemeColor(
        lightColor = MaterialTheme.colorScheme.s(),
        themeModeLightColor = faqWrapper.answerColorLight,
        themeModeDarkColor = faqWrapper.answerColorDark
    )
    val iconColor: Color = rememberThemeColor(
        lightColor = MaterialTheme.colorScheme.q(),
        themeModeLightColor = faqWrapper.iconColorLight,
        themeModeDarkColor = faqWrapper.iconColorDark
    )
    // The default divider colour is the scheme colour at 20% alpha, so the line stays faint
    // against the card.
    val dividerColor: Color = rememberThemeColor(
        lightColor = MaterialTheme.colorScheme.A().copy(alpha = 0.2f),
        themeModeLightColor = faqWrapper.dividerColorLight,
        themeModeDarkColor = faqWrapper.dividerColorDark
    )
    val backgroundColor: Color = rememberThemeColor(
        lightColor = MaterialTheme.colorScheme.p(),
        themeModeLightColor = faqWrapper.backgroundColorLight,
        themeModeDarkColor = faqWrapper.backgroundColorDark
    )
    val expandedBackgroundColor: Color = rememberThemeColor(
        lightColor = MaterialTheme.colorScheme.p(),
        themeModeLightColor = faqWrapper.expandedBackgroundColorLight,
        themeModeDarkColor = faqWrapper.expandedBackgroundColorDark
    )
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = SizeTokens.extraLarge),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // With a null title no heading is emitted, and the item list becomes the first child of
        // the outer column.
        faqWrapper.title?.let { heading ->
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                AppText(
                    text = heading,
                    style = MaterialTheme.typography.h().copy(fontSize = 20.sp, fontWeight = FontWeight.h()),
                    color = titleColor
                )
            }
        }
        // With a null faqs list no cards are drawn; each item in an empty list is simply absent.
        faqWrapper.faqs?.let { items ->
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                for (item in items) {
                    // Items without an id are skipped entirely, because the id is both the key
                    // checked in expandedFaqs and the value sent to onFaqClick. Two items that
                    // share an id expand and collapse together.
                    val title = item.id ?: continue
                    val expanded = expandedFaqs.contains(title)
                    // remember keyed on onFaqClick and the id returns the same lambda instance
                    // across recompositions. The card's onClick argument only changes when the
                    // callback or the id changes.
                    FaqItemCard(
                        faq = item,
                        isExpanded = expanded,
                        questionColor = questionColor,
                        answerColor = answerColor,
                        iconColor = iconColor,
                        backgroundColor = backgroundColor,
                        expandedBackgroundColor = expandedBackgroundColor,
                        dividerColor = dividerColor,
                        onClick = remember(onFaqClick, title) { { onFaqClick(title) } }
                    )
                }
            }
        }
    }
}

/**
 * Draws one item purely from isExpanded. The icon rotation and border colour animate, the fill
 * colour and border width switch at once, and the answer block animates in and out. Each colour
 * parameter that is null falls back to a colour-scheme value.
 */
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
    // The icon turns from 0 to 45 degrees when the card expands, so the plus reads as a cross. A
    // damping ratio of 0.5 lets it overshoot past 45 and settle back.
    val rotation by animateFloatAsState(
        targetValue = if (isExpanded) 45f else 0f,
        animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = 1500f
        ),
        label = "icon_rotation"
    )
    // The target is chosen first by state. Expanded uses iconColor, or else the scheme fallback.
    // Collapsed uses dividerColor, or else the scheme colour at 30% alpha. The border then fades
    // to that target over 300 ms.
    val borderColor by animateColorAsState(
        targetValue = if (isExpanded) iconColor ?: MaterialTheme.colorScheme.a() else dividerColor
            ?: MaterialTheme.colorScheme.A().copy(alpha = 0.3f),
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 0
        ),
        label = "border_color"
    )
    // The fill colour is not animated, so it jumps on toggle while the border colour is still
    // fading.
    val containerColor = if (isExpanded) {
        expandedBackgroundColor ?: MaterialTheme.colorScheme.r().copy(alpha = 0.5f)
    } else {
        backgroundColor ?: MaterialTheme.colorScheme.p()
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = containerColor,
        tonalElevation = if (isExpanded) 2.dp else 0.dp
    ) {
        // Modifier order matters here. The border is drawn at the outer edge. The clip keeps the
        // click ripple inside the 16 dp corners. The click handler sits before the padding, so the
        // whole card, padding included, responds to taps.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .border(if (isExpanded) 2.dp else 1.dp, borderColor, RoundedCornerShape(16.dp))
                .clip(RoundedCornerShape(16.dp))
                .clickable(onClick = onClick)
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.g(),
                verticalAlignment = Alignment.k()
            ) {
                // weight(1f) gives the question all width left after the 40 dp icon box and the 16
                // dp end gap, so long questions wrap instead of pushing the icon off the row.
                AppText(
                    text = faq.question ?: "",
                    modifier = Modifier.weight(1f).padding(end = 16.dp),
                    style = MaterialTheme.typography.h().copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.i(),
                        lineHeight = 26.sp
                    ),
                    color = questionColor ?: MaterialTheme.colorScheme.q()
                )
                // The icon's backdrop is the icon colour at 10% alpha, which ties the square to
                // whatever iconColor resolves to.
                Surface(
                    modifier = Modifier.size(40.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = (iconColor ?: MaterialTheme.colorScheme.a()).copy(alpha = 0.1f)
                ) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        drawIcon(
                            Icons.Default.Add,
                            Modifier.size(24.dp).rotate(rotation),
                            tint = iconColor ?: MaterialTheme.colorScheme.a()
                        )
                    }
                }
            }
            // Entry fades over 300 ms while the height grows on a spring with damping ratio 1,
            // which gives no overshoot. Exit fades and shrinks over 200 ms, after which the answer
            // is removed from composition.
            AnimatedVisibility(
                visible = isExpanded,
                enter = fadeIn(animationSpec = tween(300)) +
                    expandVertically(animationSpec = spring(dampingRatio = 1f, stiffness = 1500f)),
                exit = fadeOut(animationSpec = tween(200)) +
                    shrinkVertically(animationSpec = tween(200))
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The 16 dp spacers on both sides of the divider sit inside the animated
                    // block, so they appear and collapse together with the answer.
                    Spacer(modifier = Modifier.height(16.dp))
                    Divider(
                        thickness = 1.dp,
                        color = dividerColor
                            ?: MaterialTheme.colorScheme.A().copy(alpha = 0.2f)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // A null answer renders as empty text. The default answer colour is the
                    // question's scheme default at 80% alpha.
                    AppText(
                        text = faq.answer ?: "",
                        style = MaterialTheme.typography.j().copy(fontSize = 16.sp, lineHeight = 26.sp),
                        color = answerColor ?: MaterialTheme.colorScheme.q().copy(alpha = 0.8f)
                    )
                }
            }
        }
    }
}
