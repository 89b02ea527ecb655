/*
 * Holds two composable lambdas, each centering one SIconView across the full width. The getters
 * return the instances created at object initialization.
 */
package app.dashboard.component

import P.ak
import P.bm
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import app.icons.SIconView

/**
 * Success story content lambdas.
 */
internal object SuccessStoryComposables {

    /**
     * Uses a 40dp icon tinted with the theme's primary color, so it follows the active color
     * scheme.
     */
    private val successStoryContent1: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            SIconView(
                bm.a(K.a.d_2.a),
                Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }

    private val successStoryContent2: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Applies rotate(180f) after size, so the 36dp icon is drawn turned half a turn, and
            // its tint stays fixed white whatever the theme.
            SIconView(
                ak.a(K.a.d_2.a),
                Modifier.size(36.dp).rotate(180f),
                tint = Color.White
            )
        }
    }

    val SuccessStoryContent1: @Composable () -> Unit get() = successStoryContent1
    val SuccessStoryContent2: @Composable () -> Unit get() = successStoryContent2
}
