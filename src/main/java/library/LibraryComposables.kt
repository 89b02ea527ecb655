/*
 * Supplies two composable lambdas with an o_2 receiver for callers to slot in, and neither lambda
 * uses that receiver. One shows a progress spinner centered in a full-width box, and the other
 * shows a spacer with bottom padding.
 */
package library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import o.aW
import app.components.progress.CircularProgress
import r.o_2

object LibraryComposables {
    val screenLambda: @Composable o_2.() -> Unit = {
        LibraryScreenContent()
    }

    val trailingLambda: @Composable o_2.() -> Unit = {
        TrailingContent()
    }

    @Composable private fun LibraryScreenContent() {
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
            CircularProgress()
        }
    }

    @Composable private fun TrailingContent() {
        // The modifier returned by aW.c is the base of the chain, so the 24dp bottom padding is
        // added after whatever it sets.
        Spacer(modifier = aW.c(Modifier).padding(bottom = 24.dp))
    }
}
