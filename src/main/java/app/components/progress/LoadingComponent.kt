/*
 * Fills the screen with a Scaffold whose only content is the default 24dp CircularProgress,
 * centered both vertically and horizontally.
 */
package app.components.progress

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * fillMaxSize is appended after the caller's modifier, so a size set earlier in that chain still
 * bounds the column.
 */
@Composable
fun LoadingComponent(
    modifier: Modifier = Modifier
) {
    // No bars are set, so the content padding argument is discarded.
    Scaffold { _ ->
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // No modifier is passed, so the default Modifier.size(24.dp) applies.
            CircularProgress()
        }
    }
}
