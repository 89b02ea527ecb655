/*
 * Keeps composable lambdas for the transaction list screen as object properties, so they are
 * created once and callers pass the same instances on every recomposition instead of allocating
 * new lambdas.
 */
package app.transactions.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object TransactionListComposables {
    /**
     * Shows only the bottom sheet's default drag handle.
     */
    val progressLambda: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    /**
     * Full-width box, padded 12 dp top and bottom, with a small centered progress spinner, usable
     * as a lazy list item.
     */
    val transactionItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp
            )
        }
    }

    /**
     * Label content for a close button, typed with RowScope as material3 button content is.
     */
    val closeButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Close")
    }
}
