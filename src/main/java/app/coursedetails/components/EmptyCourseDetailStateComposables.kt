package app.coursedetails.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.selvario.components.text.AppText
import androidx.compose.foundation.layout.RowScope

internal object EmptyCourseDetailStateComposables {

    @Composable
    fun RowScope.renderRetryButton() {
        AppText(
            text = "Retry",
            color = Color.Companion.e()
        )
    }
}
