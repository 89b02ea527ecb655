/*
 * Holds one stored composable lambda that draws a fixed 24 dp icon; because it lives in an object,
 * every caller reuses the same lambda instance.
 */
package home.ui.instructor

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import icons.AppIcon

internal object InstructorComposables {
    val instructorScreenLambda:
        @Composable   () -> Unit =
        @Composable {
            AppIcon(
                painter = L.a.a(K.a.a_2.a_3.a),
                tint = ay.o.a.e(),
                modifier = Modifier.size(24.dp),
            )
        }
}
