/*
 * Holds three composable lambdas, each drawing one SIconView with its own size and tint, and
 * exposes them through read-only getters. Each lambda is created once when the object initializes,
 * so every call to a getter returns that same instance rather than building a new one.
 */
package app.dashboard.component

import N.aG_2
import P.bl_2
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.icons.SIconView

/**
 * Composable lambdas shared by the direct video component.
 */
internal object DirectVideoComposables {

    /**
     * Centers a 40dp icon across the full available width and tints it fixed white.
     */
    private val directVideoTile1: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            SIconView(
                bl_2.a(K.a.d_2.a),
                Modifier.size(40.dp),
                tint = Color.White
            )
        }
    }

    /**
     * Has no wrapping Box, so placement is left to the caller's layout, and its tint follows the
     * theme's onSurface color.
     */
    private val directVideoTile2: @Composable () -> Unit = {
        SIconView(
            N.y.a(K.a.a.a()),
            Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    private val directVideoTile3: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            SIconView(
                aG_2.a(K.a.a.a()),
                Modifier.size(48.dp),
                tint = Color.Black
            )
        }
    }

    val DirectVideoIcon1: @Composable () -> Unit get() = directVideoTile1
    val DirectVideoIcon2: @Composable () -> Unit get() = directVideoTile2
    val DirectVideoIcon3: @Composable () -> Unit get() = directVideoTile3
}
