/*
 * Draws one head entry per lazy list index: renderHeadItem folds the item and index checks into
 * the mask and takes the head at that index. It then passes StaffDesignKt.a a full-width modifier,
 * a remembered HeadClickAction, a corner value of 14 and a content lambda built from
 * HeadRowContent with the head and selectedId. The click action is reused across calls until the
 * onSelect or head check flags a change, so an unchanged head keeps the same instance.
 */
package app.accounts.ui

import X.Composer
import X.ComposerKt
import aj.ComposableLambdaKt
import ap.Modifier
import com.selvario.accounts.AccHead
import staff.ui.StaffDesignKt
import n.SizeKt
import p.LazyItemScope

class HeadListItem(
    private val heads: List<AccHead>,
    private val onSelect: (AccHead) -> Unit,
    private val selectedId: String
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(item: LazyItemScope, index: Int, composer: Composer, mask: Int) {
        renderHeadItem(item, index, composer, mask)
    }

    fun renderHeadItem(item: LazyItemScope, index: Int, composer: Composer, mask: Int) {
        ComposerKt.a(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
        var m = mask
        // The item and index checks run only when their mask bits are clear; e.g. mask 0 with
        // composer.e(index) false adds 16 at the index step.
        if ((mask and 6) == 0) {
            m = m or if (composer.b(item)) 4 else 2
        }
        if ((mask and 48) == 0) {
            m = m or if (composer.e(index)) 32 else 16
        }
        if (composer.a((m and 147) != 146, m and 1)) {
            if (ComposerKt.b()) {
                ComposerKt.a(
                    802480018,
                    m,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)"
                )
            }
            // heads.get throws IndexOutOfBoundsException for an index past the end of heads.
            val head = heads.get(index)
            composer.b(202454921)
            ComposerKt.a(
                composer,
                "CN(h)*314@21752L13,314@21784L438,314@21707L515:AccViews.kt#10haa"
            )
            val modifier = SizeKt.a(Modifier.b, 0.0f, 1, null)
            // Remembered click handler, rebuilt when the callback or the head changes
            ComposerKt.a(composer, -1933130908, "CC(remember):AccViews.kt#9igjgp")
            val invalid = composer.b(onSelect) or composer.c(head)
            val cached = composer.v()
            val clickAction: Any?
            if (!invalid && cached != Composer.a.a()) {
                clickAction = cached
            } else {
                val created = HeadClickAction(onSelect, head)
                composer.a(created as Any)
                clickAction = created
            }
            ComposerKt.a(composer)
            val corner = 14
            StaffDesignKt.a(
                modifier,
                clickAction as Function0<Unit>,
                bl.f.d(corner),
                ComposableLambdaKt.a(
                    -630740711,
                    true,
                    HeadRowContent(head, selectedId),
                    composer,
                    54
                ) as Function2<Composer, Int, Unit>,
                composer,
                3462,
                0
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
