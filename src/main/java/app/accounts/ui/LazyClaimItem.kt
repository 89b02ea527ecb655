/*
 * Renders the claim at a lazy-list index through showClaimRow, giving every row the same label as
 * its title and a click handler that reports that row's id; an index outside claims fails in the
 * lookup.
 */
package app.accounts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.accounts.AccClaimRow

internal class LazyClaimItem(
    private val claims: List<AccClaimRow>,
    private val label: String,
    private val onClick: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.renderClaimItem(index: Int) {
        val row = claims.get(index)
        // Rows rendered here are never shown as selected.
        showClaimRow(
            row = row,
            title = label,
            selected = false,
            onClick = { onClick(row.id) },
        )
    }
}
