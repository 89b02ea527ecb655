/*
 * Holds one row-scoped composable lambda that shows the text Retry in the theme's text color, as
 * content for a row-based slot.
 */
package coursedetails.components

import colors.ColorTheme
import androidx.compose.runtime.Composable
import com.selvario.components.text.STextView
import layout.RowScope

internal object EmptyCourseDetailStateLambdas {
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        STextView(
            text = "Retry",
            color = ColorTheme.textColor()
        )
    }
}
