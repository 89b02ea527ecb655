/*
 * Renders a purchase bar for the selected pricing plan. It resolves the plan's light and dark
 * colors, works out which price to show and whether a discount applies, then lays out the plan
 * name, the price, a struck-through original price and a percentage badge beside a Buy button.
 * Nothing is drawn while no plan is selected, and the button only forwards clicks to the caller's
 * onEnrollClick.
 */
package app.coursedetails.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.progress.resolveElevation
import app.icons.AppIcon
import theme.themedColor
import formatting.PriceFormatter
import com.selvario.components.text.AppText
import com.selvario.models.PricingWrapper

/**
 * Stateless composable: the caller owns plan selection and recomposes it with a new selectedPlan,
 * and passing null removes the bar from the layout entirely.
 */
@Composable
fun CourseDetailBottomBar(
    selectedPlan: PricingWrapper?,
    onEnrollClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning before any color lookup means a null plan emits no UI at all, not an empty
    // surface.
    if (selectedPlan == null) return

    // Plan-provided colors, falling back to the theme's colors
    val accentColor = themedColor(
        MaterialTheme.colorScheme.primary,
        selectedPlan.accentColorLight,
        selectedPlan.accentColorDark
    )
    val onAccentColor = themedColor(
        MaterialTheme.colorScheme.onPrimary,
        selectedPlan.onAccentColorLight,
        selectedPlan.onAccentColorDark
    )
    val background = themedColor(
        MaterialTheme.colorScheme.surface,
        selectedPlan.backgroundColorLight,
        selectedPlan.backgroundColorDark
    )
    val onBackground = themedColor(
        MaterialTheme.colorScheme.onSurface,
        selectedPlan.textColorLight,
        selectedPlan.textColorDark
    )

    // hasDiscount is nullable, so only an explicit true counts, and null or false shows the full
    // price.
    val isDiscounted = selectedPlan.hasDiscount == true
    val currency = selectedPlan.currency ?: "NPR"
    val salePrice = selectedPlan.discountedPrice ?: 0.0
    val originalPrice = selectedPlan.price ?: 0.0
    // If the discount flag is set but discountedPrice is null, salePrice defaults to 0.0, so this
    // shows a zero price while showDiscount stays false.
    val displayPrice = if (isDiscounted) salePrice else originalPrice
    // The strike-through and badge appear only for a real reduction. For example, price 2000.0
    // with discountedPrice 1500.0 passes, while a sale price equal to or above the original, or at
    // 0.0, hides both.
    val showDiscount = isDiscounted && salePrice < originalPrice && salePrice > 0.0

    Surface(
        modifier = modifier.fillMaxWidth(),
        color = background,
        tonalElevation = 3.dp,
        shadowElevation = resolveElevation(8.dp)
    ) {
        // Applied inside the surface, so the background still extends under the system navigation
        // bar while the content sits above it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                AppText(
                    text = selectedPlan.planName ?: "Plan",
                    style = MaterialTheme.typography.labelMedium,
                    color = onBackground.copy(alpha = 0.6f)
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppText(
                        text = "$currency ${PriceFormatter.format(displayPrice)}",
                        style = MaterialTheme.typography.headlineSmall.copy(
                            fontSize = 24.sp,
                            fontWeight = FontWeight.SemiBold
                        ),
                        color = accentColor
                    )
                    // Shown after the sale price so the row reads sale price, then original, both
                    // prefixed with the same currency code.
                    if (showDiscount) {
                        AppText(
                            text = "$currency ${PriceFormatter.format(originalPrice)}",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                textDecoration = TextDecoration.LineThrough
                            ),
                            color = onBackground.copy(alpha = 0.5f)
                        )
                    }
                }
                // toInt truncates toward zero: price 3000.0 and sale 2000.0 give 33.33, shown as
                // "33% OFF", and 2000.0 with 1500.0 gives "25% OFF". The originalPrice check keeps
                // the divisor non-zero.
                if (showDiscount && originalPrice > 0.0) {
                    AppText(
                        text = "${((originalPrice - salePrice) / originalPrice * 100).toInt()}% OFF",
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                        // Green discount badge
                        color = Color(0xFF4CAF50)
                    )
                }
            }

            // The container takes the plan accent color, while the icon and label below are tinted
            // with onAccentColor to stay readable on it.
            Button(
                onClick = onEnrollClick,
                modifier = Modifier.height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accentColor)
            ) {
                AppIcon(
                    imageVector = Icons.Default.ShoppingCart,
                    modifier = Modifier.size(20.dp),
                    tint = onAccentColor
                )
                AppText(
                    text = "Buy",
                    modifier = Modifier.padding(horizontal = 8.dp),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = onAccentColor
                )
            }
        }
    }
}
