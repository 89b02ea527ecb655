/*
 * Holds two reusable composable lambdas for lazy list items: a full-width progress indicator with
 * vertical padding, and a spacer that clears the navigation bar plus extra bottom space.
 */
package app.home.pelledor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.components.progress.CircularProgress
import androidx.compose.foundation.layout.navigationBarsPadding

/**
 * Both are typed as LazyItemScope extensions, so they can be passed directly as item content in a
 * lazy list.
 */
object PelleDorComposables {

    // Centered progress indicator item
    val pelleDorScreenLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgress()
        }
    }

    // Bottom spacer item
    val pelleDorLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.navigationBarsPadding().padding(bottom = 24.dp))
    }
}
