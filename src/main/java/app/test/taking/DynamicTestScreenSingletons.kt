/*
 * Defines four composable content lambdas as properties of a singleton object, so each is created
 * once and every access returns the same instance. Three take no receiver, while the GotIt one
 * runs in RowScope and so fits only slots typed as Row-scoped content. The practice-mode lambda
 * lays out an icon beside a label in a padded, vertically centred row. The other three each emit a
 * single fixed Text or Icon.
 */
package app.test.taking

import Q.J
import Q.o_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Composable content lambdas used by DynamicTestScreen.
 * They capture no state or parameters.
 */
internal object DynamicTestScreenSingletons {

    // PracticeMode content - icon and label in a padded row
    val practiceModeContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is fixed at 16dp and tinted with the same colorScheme.m() value as the
            // label below, so both share one colour, and the row's 4dp spacing separates them.
            Icon(
                imageVector = J.a(Icons.Filled),
                contentDescription = "Practice mode",
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.m()
            )
            // The label style copies typography.m() and overrides only the font weight, keeping
            // that style's size and other settings.
            Text(
                "Practice",
                color = MaterialTheme.colorScheme.m(),
                style = MaterialTheme.typography.m().copy(fontWeight = FontWeight.Companion.i())
            )
        }
    }

    // GotIt button content - static
    val gotItButtonContent: @Composable RowScope.() -> Unit = {
        Text("Got it")
    }

    // QuestionPalette content - static
    val questionPaletteContent: @Composable () -> Unit = {
        Icon(
            imageVector = o_2.a(Icons.Filled),
            contentDescription = "Question palette"
        )
    }

    // YourAnswer content - static
    val yourAnswerContent: @Composable () -> Unit = {
        Text("Your Answer")
    }
}
