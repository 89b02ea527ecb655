/*
 * Draws a small fixed "Not available" label on a rounded background; where it sits comes from the
 * caller's modifier.
 */
package badges

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The label over a course that can't be bought or opened now. */
@Composable
fun UnavailableBadge(modifier: Modifier = Modifier) {
    // The inverse surface and its text colour contrast with what lies under the label in either
    // theme.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = MaterialTheme.colorScheme.inverseSurface,
    ) {
        Text(
            "Not available",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.inverseOnSurface,
        )
    }
}
