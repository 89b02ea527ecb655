/*
 * Holds one composable lambda that draws the label FREE with 8 dp horizontal and 4 dp vertical
 * padding. It uses a MaterialTheme typography style with the font weight overridden and the theme
 * text color.
 */
package coursedetails.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import colors.ColorTheme
import ui.Modifier
import font.FontWeight
import unit.dp
import com.selvario.components.text.STextView
import layout.padding

internal object PricingSectionLambdas {
    /**
     * Has no RowScope receiver, unlike the other label lambdas.
     */
    val pricingLabelLambda: @Composable () -> Unit = {
        STextView(
            text = "FREE",
            modifier = Modifier.padding(8.dp, 4.dp),
            style = MaterialTheme.b(6).o().copy(
                fontWeight = FontWeight.i()
            ),
            color = ColorTheme.textColor()
        )
    }
}
