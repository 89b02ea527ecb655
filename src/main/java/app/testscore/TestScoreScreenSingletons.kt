/*
 * Holds two composable lambdas as singleton properties, so each is created once and the same
 * instance is passed wherever it is used: one draws a 24 dp spinner as a lazy-list row, the other
 * a centered 22 dp trophy icon.
 */
package app.testscore

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.icons.SIconView
import app.progress.CircularProgressIndicator

/**
 * Object properties are initialized once, on first access, so all callers share these lambda
 * instances.
 */
object TestScoreScreenSingletons {
    // Centered progress indicator shown as a list item
    val scoreBoxLambda: @Composable (scope: LazyItemScope) -> Unit = { scope ->
        Box(
            modifier = Modifier.fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator(modifier = Modifier.size(24.dp)) }
    }
    /**
     * Fills whatever space its parent gives and centers the EmojiEvents icon, passing
     * Color.Unspecified as its tint.
     */
    val scoreTextLambda: @Composable () -> Unit = {
        val painter = Icons.Rounded.EmojiEvents
        val tint = Color.Unspecified
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) { SIconView(painter, Modifier.size(22.dp), tint = tint) }
    }
}
