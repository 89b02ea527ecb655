package elevation

import androidx.compose.material3.FloatingActionButtonElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.progress.liteFabElevation
import app.progress.resolveElevation

// Elevations under the names the category screen imports; both draw no shadow in lite mode
// (app.progress.LiteShadows).

/** A floating action button's elevation. */
@Composable
fun fabElevation(): FloatingActionButtonElevation = liteFabElevation()

/** [elevation] as a surface's shadow elevation. */
fun shadowElevation(elevation: Dp): Dp = resolveElevation(elevation)
