/*
 * Builds a fixed loading placeholder: a rounded, elevated surface chip wrapping a 96 dp tall
 * padded box with a centered loading indicator. The box lambda becomes the surface's content, and
 * callers reach the chip only through getChipLambda.
 */
package app.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.components.progress.LoadingComponent

object DashboardComposables {
    /**
     * Both lambdas are created once with the object, so every getChipLambda call returns the same
     * instance.
     */
    private val boxLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .height(96.dp)
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            LoadingComponent(Modifier)
        }
    }

    private val chipLambda: @Composable () -> Unit = {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp,
            shadowElevation = 6.dp,
            content = boxLambda
        )
    }

    fun getChipLambda(): @Composable () -> Unit = chipLambda
}
