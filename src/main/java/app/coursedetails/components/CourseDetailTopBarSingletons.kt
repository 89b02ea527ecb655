/*
 * Provides prebuilt composable content slots as object properties, each created once and reused
 * across compositions. Most draw white text or icons and have no background of their own. The
 * RowScope ones lay a cart icon and label out horizontally, and the LazyItemScope one can only run
 * inside a lazy list item because it calls animateItem.
 */
package app.coursedetails.components

import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.text.AppText
import app.icons.SIconView

internal object CourseDetailTopBarSingletons {
    /**
     * Emits nothing, for a slot that must be filled but should draw nothing.
     */
    val lambda_1: @Composable (() -> Unit) = { }
    val lambda_2: @Composable (() -> Unit) = {
        SIconView(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back"
        )
    }
    val lambda_3: @Composable (() -> Unit) = {
        SIconView(
            imageVector = Icons.Default.Share,
            contentDescription = "Share"
        )
    }
    /**
     * animateItem is a LazyItemScope modifier, which is why this lambda takes that receiver; it
     * animates the header when list items move, appear or disappear.
     */
    val lambda_4: @Composable (LazyItemScope.() -> Unit) = {
        CourseContentHeader(
            modifier = Modifier
                .animateItem()
                .padding(horizontal = 20.dp, vertical = 16.dp)
        )
    }
    /**
     * The text is white and draws no background, so readability depends on the surface it is
     * placed on.
     */
    val lambda_5: @Composable (() -> Unit) = {
        AppText(
            text = "PLUS",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black),
            color = Color.White
        )
    }
    val lambda_6: @Composable (RowScope.() -> Unit) = {
        SIconView(
            imageVector = Icons.Default.ShoppingCart,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        AppText(
            text = "Buy",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Black),
            color = Color.White
        )
    }
    /**
     * Sets a fixed 10sp size over labelSmall and a hard-coded color instead of a theme color, so
     * it does not follow theme changes.
     */
    val lambda_7: @Composable (() -> Unit) = {
        AppText(
            text = "FREE",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, fontWeight = FontWeight.Black),
            color = Color(0xFF4CAF50)
        )
    }
    /**
     * Differs from lambda_6 only in the 16dp horizontal padding on the label, which widens the
     * content by 32dp.
     */
    val lambda_8: @Composable (RowScope.() -> Unit) = {
        SIconView(
            imageVector = Icons.Default.ShoppingCart,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        AppText(
            text = "Buy",
            modifier = Modifier.padding(horizontal = 16.dp),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Black),
            color = Color.White
        )
    }
    /**
     * Only text and color are set, so size and weight come from AppText's defaults.
     */
    val lambda_9: @Composable (RowScope.() -> Unit) = {
        AppText(text = "Retry", color = Color.White)
    }
}
