/*
 * No-argument callback that reports the held claim row's id to onClick.
 */
package app.accounts.ui

import com.selvario.accounts.AccClaimRow

internal class ClaimRowNotifier(
    private val onClick: (String) -> Unit,
    private val row: AccClaimRow,
) : () -> Unit {
    override fun invoke() {
        onClick(row.id)
    }
}
