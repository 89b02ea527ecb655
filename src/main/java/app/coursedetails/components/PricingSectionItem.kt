/*
 * Renders a course's pricing plans as a vertical list of selectable cards. PricingSection walks
 * the plan list and, for each plan, chooses either a Plus offer card or a regular price card.
 * Selection state lives with the caller: the chosen id comes in as selectedPlanId, and taps go
 * back out through onPlanSelected. Only the selected card shows a continue button, which passes
 * its plan to onContinueClick. Both cards get their colors from PlanColors.resolve, given a theme
 * or fixed color alongside the plan's own color fields, and both end with AccessDurationInfo; the
 * offer card also runs a once-per-second clock for its countdown.
 */
package app.coursedetails.components

import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Timer

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import coil3.compose.LocalPlatformContext
import com.selvario.components.text.AppText
import com.selvario.models.AccessDuration
import com.selvario.models.PricingType
import com.selvario.models.PricingWrapper
import formatting.PriceFormatter
import app.icons.AppIcon
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.continue_label

/**
 * Holds no state of its own, so the highlighted card changes only when the caller passes a new
 * selectedPlanId after onPlanSelected fires.
 */
@Composable
fun PricingSection(
    plans: List<PricingWrapper>,
    selectedPlanId: String?,
    onPlanSelected: (String) -> Unit,
    onContinueClick: (PricingWrapper) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        plans.forEach { wrapper ->
            val planId = wrapper.id?.toString() ?: return@forEach
            // When selectedPlanId is null, no card matches, so every card is unselected and no
            // continue button is shown.
            val isSelected = planId == selectedPlanId
            // A plan gets the offer card only if isPlus is exactly true (null counts as false) and
            // either its offer price differs from its price or it is free. For example, price 1000
            // and offer 1000 on a paid plan gives a regular card, while price 1000 with offer 800,
            // or with a null offer, gives the offer card.
            val isPlusOfferPlan = wrapper.isPlus == true &&
                (wrapper.offerPrice != wrapper.price || wrapper.priceType == PricingType.FREE)
            if (isPlusOfferPlan) {
                // Each lambda captures this iteration's planId and wrapper, so a tap reports the
                // plan that the card was built for.
                PlusOfferCard(
                    plan = wrapper,
                    isSelected = isSelected,
                    onSelect = { onPlanSelected(planId) },
                    onContinueClick = { onContinueClick(wrapper) }
                )
            } else {
                RegularPriceCard(
                    plan = wrapper,
                    isSelected = isSelected,
                    onSelect = { onPlanSelected(planId) },
                    onContinueClick = { onContinueClick(wrapper) }
                )
            }
        }
    }
}

@OptIn(ExperimentalTime::class)
@Composable
private fun PlusOfferCard(
    plan: PricingWrapper,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onContinueClick: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val titleColor = PlanColors.resolve(colors.primary, plan.primaryColor, plan.primaryColorDark)
    val priceColor = PlanColors.resolve(colors.onPrimary, plan.onPrimaryColor, plan.onPrimaryColorDark)
    val mutedColor = PlanColors.resolve(colors.onSurface, plan.textColor, plan.textColorDark)
    val surfaceColor = PlanColors.resolve(Color(0xFFE91E63), plan.badgeColor)
    val onSurfaceColor = PlanColors.resolve(Color.White, plan.badgeTextColor)
    // A plan without a currency is shown in NPR.
    val currencyCode = plan.currency ?: "NPR"
    // A missing offer price becomes 0.0. That turns hasDiscount off, so the card shows a price of
    // 0.
    val currentPrice = plan.offerPrice?.toDouble() ?: 0.0
    val originalPrice = plan.price?.toDouble() ?: 0.0
    // A discount needs an offer price that is positive and strictly below the original price. For
    // example, 800 against 1000 shows both prices, while a free offer of 0 shows only the single
    // current price.
    val hasDiscount = currentPrice < originalPrice && currentPrice > 0

    val offer = plan.offer

    // Remembered across recompositions, so the time is set once on entry and then moves only when
    // the effect below updates it.
    var currentTimeMillis by remember { mutableLongStateOf(Clock.System.now().toEpochMilliseconds()) }

    // The ticker starts only for offers with an end time. Keying on endsAt restarts it if the end
    // time changes, and leaving composition cancels it.
    if (offer?.endsAt != null) {
        LaunchedEffect(offer.endsAt) {
            // Refresh the clock every second so the offer countdown keeps moving
            while (true) {
                delay(1000L)
                currentTimeMillis = Clock.System.now().toEpochMilliseconds()
            }
        }
    }

    val cardModifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(16.dp))
        .clickable { onSelect() }

    // The border fades between the full title color when selected and 30% alpha otherwise,
    // springing rather than snapping.
    val borderColor by animateColorAsState(
        targetValue = if (isSelected) {
            titleColor
        } else {
            titleColor.copy(alpha = 0.3f)
        },
        animationSpec = spring(stiffness = 400f),
        label = "border"
    )

    val backgroundColor by animateColorAsState(
        targetValue = if (isSelected) {
            titleColor.copy(alpha = 0.1f)
        } else {
            titleColor.copy(alpha = 0.05f)
        },
        animationSpec = spring(stiffness = 400f),
        label = "bg"
    )

    // The border width jumps between 2dp and 1dp without animation; only its color animates.
    Surface(
        modifier = cardModifier,
        shape = RoundedCornerShape(16.dp),
        color = backgroundColor,
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = borderColor
        )
    ) {
        // animateContentSize smooths the height change when the continue button appears or
        // disappears on selection.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .animateContentSize(spring(dampingRatio = 0.75f, stiffness = 400f))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text = plan.label ?: "Price with Plus Free Trial",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = mutedColor
                )

                // The badge content does not read the target state, so a selection change
                // cross-fades the same badge over 150 ms.
                AnimatedContent(
                    targetState = isSelected,
                    transitionSpec = { fadeIn(tween(150)) togetherWith fadeOut(tween(150)) },
                    label = "badge"
                ) { _ ->
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = surfaceColor
                    ) {
                        // The badge reads "YOUR OFFER" whenever an offer object exists, even one
                        // without an end time, and "PLUS" otherwise.
                        AppText(
                            text = if (offer != null) "YOUR OFFER" else "PLUS",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                            color = onSurfaceColor
                        )
                    }
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With a discount, the large current price is followed by the original price
                // struck through at half alpha.
                if (hasDiscount) {
                    AppText(
                        text = "$currencyCode ${PriceFormatter.format(currentPrice)}",
                        style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Bold),
                        color = mutedColor
                    )
                    AppText(
                        text = "$currencyCode ${PriceFormatter.format(originalPrice)}",
                        style = MaterialTheme.typography.titleMedium.copy(textDecoration = TextDecoration.LineThrough),
                        color = mutedColor.copy(alpha = 0.5f)
                    )
                } else {
                    AppText(
                        text = "$currencyCode ${PriceFormatter.format(currentPrice)}",
                        style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Bold),
                        color = mutedColor
                    )
                }
            }

            // hasDiscount already implies an original price above zero; this check keeps the
            // division safe by itself. toInt truncates, so 1000 against 750 gives 25%, and 1000
            // against 667 gives 33%, not 33.3.
            if (hasDiscount && originalPrice > 0.0) {
                val discountPercentage = ((originalPrice - currentPrice) / originalPrice * 100).toInt()
                AppText(
                    text = "$discountPercentage% Disc. ${currencyCode} ${PriceFormatter.format(originalPrice)}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = mutedColor.copy(alpha = 0.7f)
                )
            }

            if (offer != null) {
                // The countdown is recomputed from the ticking clock on every recomposition.
                // listOfNotNull drops any null part, so the subtitle can be just the label, just
                // the countdown, both joined by a middle dot, or empty.
                val countdown = OfferFormatter.formatTimeLeft(offer.endsAt, currentTimeMillis)
                val subtitle = listOfNotNull(OfferFormatter.formatLabel(offer.label), countdown)
                    .joinToString(" · ")
                AppText(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = surfaceColor
                )
            }

            AccessDurationInfo(plan.accessDuration, mutedColor)

            // The button exists only on the selected card, so at most one continue button is on
            // screen at a time.
            if (isSelected) {
                Button(
                    onClick = onContinueClick,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = titleColor)
                ) {
                    AppIcon(
                        Icons.Default.ShoppingCart,
                        Modifier.size(20.dp),
                        tint = priceColor
                    )
                    Spacer(Modifier.width(8.dp))
                    AppText(
                        text = stringResource(Res.string.continue_label),
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = priceColor
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                AppIcon(
                    Icons.Default.CheckCircle,
                    Modifier.size(20.dp),
                    tint = mutedColor.copy(alpha = 0.7f)
                )
                // A plan without a description falls back to a fixed discount message.
                AppText(
                    text = plan.description ?: "Enjoy this course at discounted price.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = mutedColor.copy(alpha = 0.7f)
                )
            }
        }
    }
}

/**
 * Used for every plan that does not qualify for the offer card, including Plus plans whose offer
 * price equals their price.
 */
@Composable
private fun RegularPriceCard(
    plan: PricingWrapper,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onContinueClick: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val titleColor = PlanColors.resolve(colors.primary, plan.primaryColor, plan.primaryColorDark)
    val priceColor = PlanColors.resolve(colors.onPrimary, plan.onPrimaryColor, plan.onPrimaryColorDark)
    val onContainerColor = PlanColors.resolve(colors.onSurface, plan.textColor, plan.textColorDark)
    val currencyCode = plan.currency ?: "NPR"
    // A missing price is shown as 0.
    val price = plan.price?.toDouble() ?: 0.0
    // The free flag changes only the badge and the subtitle. The price line still shows
    // plan.price, so a free plan with a nonzero price displays that amount.
    val isFreeAvailable = plan.priceType == PricingType.FREE

    val cardModifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(16.dp))
        .clickable { onSelect() }

    val borderColor by animateColorAsState(
        targetValue = if (isSelected) {
            titleColor
        } else {
            titleColor.copy(alpha = 0.2f)
        },
        animationSpec = spring(stiffness = 400f),
        label = "border"
    )

    // Unlike the offer card, the selected background here is lighter (0.06 alpha) than the
    // unselected one (0.1); the stronger border carries the selection.
    val backgroundColor by animateColorAsState(
        targetValue = if (isSelected) {
            titleColor.copy(alpha = 0.06f)
        } else {
            titleColor.copy(alpha = 0.1f)
        },
        animationSpec = spring(stiffness = 400f),
        label = "bg"
    )

    // The price text takes the title color when selected and the plan's text color otherwise,
    // animating between the two.
    val priceTextColor by animateColorAsState(
        targetValue = if (isSelected) titleColor else onContainerColor,
        animationSpec = spring(stiffness = 400f),
        label = "priceColor"
    )

    Surface(
        modifier = cardModifier,
        shape = RoundedCornerShape(16.dp),
        color = backgroundColor,
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = borderColor
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .animateContentSize(spring(dampingRatio = 0.75f, stiffness = 400f))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text = plan.label ?: "Regular price",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = onContainerColor
                )

                // When the plan is not free, a zero-width Spacer stands in for the badge, so the
                // row holds only the label.
                AnimatedContent(
                    targetState = isSelected,
                    transitionSpec = { fadeIn(tween(150)) togetherWith fadeOut(tween(150)) },
                    label = "badge"
                ) { _ ->
                    if (isFreeAvailable) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = Color(0xFF4CAF50)
                        ) {
                            AppText(
                                text = "FREE",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                                color = Color.White
                            )
                        }
                    } else {
                        Spacer(Modifier.width(0.dp))
                    }
                }
            }

            AppText(
                text = "$currencyCode ${PriceFormatter.format(price)}",
                style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
                color = priceTextColor,
            )

            AppText(
                text = if (isFreeAvailable) "Free access" else "Pay the full price",
                style = MaterialTheme.typography.bodyMedium,
                color = onContainerColor.copy(alpha = 0.6f)
            )

            AccessDurationInfo(plan.accessDuration, onContainerColor)

            if (isSelected) {
                // This button is shorter than the offer card's and has no cart icon; the top
                // padding adds space above it.
                Button(
                    onClick = onContinueClick,
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                        .height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = titleColor)
                ) {
                    AppText(
                        text = stringResource(Res.string.continue_label),
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = priceColor
                    )
                }
            }
        }
    }
}

/**
 * Both card types call this with their own text color, so its icon and label match the card they
 * sit in.
 */
@Composable
private fun AccessDurationInfo(
    accessDuration: AccessDuration?,
    onSurfaceColor: Color
) {
    val context = LocalPlatformContext.current

    // Icon and label describing how long the purchase grants access
    val (icon, label) = remember(accessDuration) {
        // remember is keyed on accessDuration, so the pair is rebuilt only when that value
        // changes. A null duration, a null type or any unrecognized type string all fall through
        // to the lifetime label.
        when (accessDuration?.type) {
            "video_watch_time" -> {
                val minutes = accessDuration?.minutes
                if (minutes != null) {
                    // With no minute count, a generic limited-video label is shown.
                    Icons.Default.PlayCircle to "Up to $minutes min of video"
                } else {
                    Icons.Default.PlayCircle to "Limited Video Access"
                }
            }
            "days" -> {
                val days = accessDuration?.days
                if (days != null) {
                    // Only counts above one get the plural "s": 1 gives "1 Day Access", 3 gives "3
                    // Days Access", and 0 gives "0 Day Access".
                    Icons.Default.Timer to "$days Day${if (days > 1) "s" else ""} Access"
                } else {
                    Icons.Default.Timer to "Limited Day Access"
                }
            }
            "fixed_date" -> {
                // A missing fixed date yields the phrase "a fixed date", so the label always reads
                // "Access until …".
                val date = accessDuration?.fixedDate?.let { DateFormatter.format(it) } ?: "a fixed date"
                Icons.Default.CalendarToday to "Access until $date"
            }
            else -> Icons.Default.AllInclusive to "Lifetime Access"
        }
    }

    // The icon and the label share the same 0.7 alpha of the given color, so they read as one
    // muted line.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(
            icon,
            Modifier.size(18.dp),
            tint = onSurfaceColor.copy(alpha = 0.7f)
        )
        AppText(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = onSurfaceColor.copy(alpha = 0.7f)
        )
    }
}
