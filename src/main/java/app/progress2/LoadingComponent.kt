/*
 * Fills the screen with a Scaffold whose full-size column centers the default spinner both
 * vertically and horizontally.
 */
package app.progress2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * A reusable loading component that displays a centered circular progress indicator
 */
@Composable
fun LoadingComponent(
    modifier: Modifier = Modifier
) {
    // The Scaffold supplies the theme background behind the spinner, and its content padding is
    // not passed on to the column.
    Scaffold(
    ) {
        // The caller's modifier goes on the column rather than the Scaffold, and fillMaxSize is
        // applied after it.
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgress()
        }
    }
}
