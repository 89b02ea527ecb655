/*
 * Supplies two fixed lazy-list item lambdas for the library list: a centered loading row and a
 * bottom spacer. Each val wraps a private extension and is created once in the object.
 */
package app.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.progress.LoadingIndicator

/** Composable list item lambdas used by LibraryScreen. */
object LibraryScreenComposables {

    val boxLambda: @Composable LazyGridItemScope.() -> Unit = { boxContent() }

    val footerLambda: @Composable LazyGridItemScope.() -> Unit = { footerContent() }

    @Composable
    private fun LazyGridItemScope.boxContent() {
        // Takes the full width with 16dp vertical padding, so the indicator sits centered in its
        // own row.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) { LoadingIndicator() }
    }

    @Composable
    private fun LazyGridItemScope.footerContent() {
        // The spacer's height comes only from padding, the navigation bar inset plus 24dp, so the
        // last items clear the system bar.
        Spacer(Modifier.navigationBarsPadding().padding(bottom = 24.dp))
    }
}
