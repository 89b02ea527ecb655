/*
 * Draws the FREE price badge text: white, black-weight labelSmall with 8 dp horizontal and 4 dp
 * vertical padding.
 */
package app.coursedetails.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import com.selvario.components.text.AppText
import androidx.compose.foundation.layout.padding

internal object PricingSectionItemComposables {

    /**
     * Not a RowScope extension, so any composable can call it.
     */
    @Composable
    fun renderFreePrice() {
        AppText(
            text = "FREE",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.Black
            ),
            color = Color.White
        )
    }
}
