/*
 * Renders a bottom bar for a selected pricing plan, or nothing when no plan is given. Four colours
 * come from rememberThemeColor, each from a Material colour and two values read from the plan. The
 * plan's price fields are reduced to a displayed price and a discount flag. These drive a price
 * column with an optional struck-through original price and percent-off label, beside a Buy button
 * that calls onEnrollClick.
 */
package coursedetails.components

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
import app.components.themecolor.rememberThemeColor
import app.icon.drawIcon
import com.selvario.components.text.SText
import com.selvario.models.PricingWrapper
import pricing.PriceFormatter

/**
 * Bottom bar shown when a pricing plan is selected.
 * Displays the selected plan's price summary and a Buy button.
 */
@Composable
fun CourseDetailBottomBar(
    selectedPlan: PricingWrapper?,
    onEnrollClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning before any composable is emitted leaves no bar at all, so callers can pass the
    // current selection unconditionally.
    if (selectedPlan == null) return

    // Each call pairs a Material colour-scheme slot with two plan values; the results tint the
    // price, button, surface and secondary text below.
    val primaryColor = rememberThemeColor(
        MaterialTheme.colorScheme.primary, selectedPlan.j(), selectedPlan.k()
    )
    val onPrimaryColor = rememberThemeColor(
        MaterialTheme.colorScheme.onPrimary, selectedPlan.n(), selectedPlan.o()
    )
    val surfaceColor = rememberThemeColor(
        MaterialTheme.colorScheme.surface, selectedPlan.l(), selectedPlan.m()
    )
    val onSurfaceColor = rememberThemeColor(
        MaterialTheme.colorScheme.onSurface, selectedPlan.p(), selectedPlan.s()
    )

    // Comparing with true makes a null offer flag count as no offer.
    val hasOffer = selectedPlan.h() == true
    // A missing currency falls back to "NPR", and missing prices fall back to 0.0, so the text
    // below never shows null.
    val currencySymbol = selectedPlan.f() ?: "NPR"
    val offerPrice = selectedPlan.e() ?: 0.0
    val originalPrice = selectedPlan.d() ?: 0.0
    // With an offer, the offer price is shown even if it is not lower; for example, offer 1500 and
    // original 2000 shows 1500.
    val displayPrice = if (hasOffer) offerPrice else originalPrice
    // A discount also needs the offer to be positive and strictly below the original, so equal
    // prices or a zero offer show no strike-through or percent label.
    val hasDiscount = hasOffer && offerPrice < originalPrice && offerPrice > 0

    Surface(
        modifier = modifier.fillMaxWidth(),
        color = surfaceColor,
        tonalElevation = 3.dp,
        shadowElevation = 8.dp
    ) {
        // Navigation-bar padding keeps the price and button above the system navigation area when
        // the bar sits at the screen bottom.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Price info
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {

                // A missing plan name shows the fallback "Plan", dimmed with reduced alpha as a
                // caption.
                SText(
                    text = selectedPlan.b() ?: "Plan",
                    style = MaterialTheme.typography.labelMedium,
                    color = onSurfaceColor.copy(alpha = 0.6f)
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Currency and formatted price are joined with a space, e.g. "NPR " followed
                    // by PriceFormatter's output for 1500.
                    SText(
                        text = "$currencySymbol ${PriceFormatter.formatPrice(displayPrice)}",
                        style = MaterialTheme.typography.headlineSmall.copy(
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        color = primaryColor
                    )
                    // The original price appears struck through only when hasDiscount holds,
                    // beside the larger display price.
                    if (hasDiscount) {
                        SText(
                            text = "$currencySymbol ${PriceFormatter.formatPrice(originalPrice)}",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                textDecoration = TextDecoration.LineThrough
                            ),
                            color = onSurfaceColor.copy(alpha = 0.5f)
                        )
                    }
                }
                // The check on originalPrice keeps the division below away from zero.
                if (hasDiscount && originalPrice > 0) {
                    // toInt truncates toward zero: 1500 against 2000 gives 25, while 1500 against
                    // 1999 gives 24.96, shown as 24.
                    val pct = ((originalPrice - offerPrice) / originalPrice * 100).toInt()
                    SText(
                        text = "${pct}% OFF",
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                        color = Color(0xFF4CAF50),
                    )
                }
            }
            // Enroll button
            Button(
                onClick = onEnrollClick,
                modifier = Modifier.height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryColor),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Icon and label both use onPrimaryColor so they contrast with the primaryColor
                // container set above.
                drawIcon(
                    imageVector = Icons.Default.ShoppingCart,
                    tint = onPrimaryColor,
                    modifier = Modifier.size(20.dp)
                )

                SText(
                    text = "Buy",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = onPrimaryColor,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            }
        }
    }
}
