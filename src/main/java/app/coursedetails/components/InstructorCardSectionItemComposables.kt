/*
 * Holds the Follow label as a RowScope extension, so it is callable only inside row-scoped
 * content. It uses the theme's primary color and an extra-bold labelMedium style.
 */
package app.coursedetails.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.selvario.components.text.AppText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.RowScope

internal object InstructorCardSectionItemComposables {

    @Composable
    fun RowScope.renderFollowButton() {
        AppText(
            text = "Follow",
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = FontWeight.ExtraBold
            ),
            color = MaterialTheme.colorScheme.primary
        )
    }
}
