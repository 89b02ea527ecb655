/*
 * Holds one row-scoped composable lambda that shows the text "Continue", created once.
 */
package app.learn.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object LearnDailyCardLambdas {
    val dailyCardContent: @Composable RowScope.() -> Unit = {
        Text("Continue")
    }
}
