/*
 * Holds composable content lambdas for the dynamic test screen as vals on an object, so each
 * lambda is created once and every read returns the same instance. The practice badge draws a
 * small primary-tinted icon and a bold label in one row. The other members are single-item
 * contents: a button label, a palette icon and a text label.
 */
package app.test.taking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ModelTraining
import androidx.compose.material.icons.filled.ViewModule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Pre-allocated composable singletons for DynamicTestScreen.
 */
internal object DynamicTestSingletons {

    /**
     * The padding and 4.dp spacing make the icon and label a compact badge, and both use the
     * theme's primary color.
     */
    val practiceModeContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.ModelTraining,
                contentDescription = "Practice mode",
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = "Practice",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = FontWeight.Bold,
                ),
            )
        }
    }

    /**
     * The RowScope receiver lets this lambda fill row-based content slots, such as Material button
     * content.
     */
    val gotItButtonContent: @Composable RowScope.() -> Unit = {
        Text("Got it")
    }

    /**
     * It sets no size modifier, unlike the practice icon, so the icon keeps Icon's default size.
     */
    val questionPaletteContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ViewModule,
            contentDescription = "Question palette",
        )
    }

    val yourAnswerContent: @Composable () -> Unit = {
        Text("Your Answer")
    }
}
