/*
 * Draws one claim row per lazy list index: renderClaimRow folds the item and index checks into the
 * mask, takes the row at that index, and passes it to showClaimRow along with the status.f() text
 * and a remembered ClaimRowNotifier that holds onSelect and the row.
 */
package app.accounts.ui

import X.Composer
import X.ComposerKt
import com.selvario.accounts.AccClaimRow
import com.selvario.accounts.AccStatus
import p.LazyItemScope

class ClaimRowItem(
    private val rows: List<AccClaimRow>,
    private val status: AccStatus,
    private val onSelect: (String) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(item: LazyItemScope, index: Int, composer: Composer, mask: Int) {
        renderClaimRow(item, index, composer, mask)
    }

    fun renderClaimRow(item: LazyItemScope, index: Int, composer: Composer, mask: Int) {
        ComposerKt.a(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
        var m = mask
        // The item check runs only when these mask bits are clear; e.g. mask 0 with
        // composer.b(item) true gives m = 4, and with it false gives m = 2.
        if ((mask and 6) == 0) {
            m = m or if (composer.b(item)) 4 else 2
        }
        if ((mask and 48) == 0) {
            m = m or if (composer.e(index)) 32 else 16
        }
        // When composer.a returns false, the row is not fetched and only composer.o runs.
        if (composer.a((m and 147) != 146, m and 1)) {
            if (ComposerKt.b()) {
                ComposerKt.a(
                    802480018,
                    m,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)"
                )
            }
            val row = rows.get(index)
            val itemFlags = 14 and m
            composer.b(474592299)
            ComposerKt.a(composer, "CN(r)*143@8685L16,143@8639L62:AccViews.kt#10haa")
            val statusText = status.f()
            // Remembered select handler, rebuilt when the callback or the row changes
            ComposerKt.a(composer, -954520470, "CC(remember):AccViews.kt#9igjgp")
            val invalid = composer.b(onSelect) or composer.c(row)
            val cached = composer.v()
            val notifier: Any?
            if (!invalid && cached != Composer.a.a()) {
                notifier = cached
            } else {
                val created = ClaimRowNotifier(onSelect, row)
                composer.a(created as Any)
                notifier = created
            }
            ComposerKt.a(composer)
            // E.g. m = 6 gives itemFlags 6, then 6 shr 3 = 0 and 14 and 0 = 0, so the flags
            // argument is 384.
            showClaimRow(
                row,
                statusText,
                false,
                notifier as Function0<Unit>,
                composer,
                384 or (14 and (itemFlags shr 3))
            )
            composer.i()
            if (ComposerKt.b()) {
                ComposerKt.c()
            }
        } else {
            composer.o()
        }
    }
}
