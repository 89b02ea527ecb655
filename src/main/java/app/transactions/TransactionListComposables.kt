/*
 * Holds fixed composable lambdas for a bottom sheet list: a drag handle, a centered loading
 * spinner and a "Close" label. As object properties, each lambda is built once and shared by every
 * caller.
 */
package app.transactions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object TransactionListComposables {

    /**
     * The opt-in covers the experimental Material3 API used by the drag handle.
     */
    @OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
    val dragHandleLambda: @Composable () -> Unit = {
        androidx.compose.material3.BottomSheetDefaults.DragHandle()
    }

    /**
     * Its LazyItemScope receiver lets it be passed directly as a lazy list item's content.
     */
    val contentLambda: @Composable LazyItemScope.() -> Unit = {
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = androidx.compose.ui.Alignment.Center,
        ) {
            androidx.compose.material3.CircularProgressIndicator(
                modifier = androidx.compose.ui.Modifier.size(24.dp),
                strokeWidth = 2.dp,
            )
        }
    }

    /**
     * The RowScope receiver fits a button's content slot.
     */
    val closeButtonLambda: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text("Close")
    }
}
