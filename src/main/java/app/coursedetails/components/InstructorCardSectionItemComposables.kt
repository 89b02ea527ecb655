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
            textStyle = MaterialTheme.typography.n().copy(
                fontWeight = FontWeight.h()
            ),
            color = MaterialTheme.colorScheme.a()
        )
    }
}
