package app.accounts.ui

import X.Applier
import X.ComposablesKt
import X.Composer
import X.ComposerKt
import X.Updater
import aT.ComposeUiNode
import ap.Alignment
import ap.ComposedModifierKt
import ap.Modifier
import androidx.compose.material3.IconKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextKt
import bf.FontWeight
import com.selvario.accounts.AccHead
import n.Arrangement
import n.RowKt
import n.RowScope
import n.RowScopeInstance

/**
 * Shows the head's name, plus an icon only when the head's id equals selectedId.
 */
internal class HeadRowContent(
    private val head: AccHead,
    private val selectedId: String
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, mask: Int) {
        renderHeadRow(composer, mask)
    }

    fun renderHeadRow(composer: Composer, mask: Int) {
        ComposerKt.a(composer, "C315@21806L398:AccViews.kt#10haa")
        // Skipped to composer.o only when the low two bits of mask are exactly 2.
        if (composer.a((mask and 3) != 2, mask and 1)) {
            if (ComposerKt.b()) {
                // -630740711 must match the key HeadListItem passes when wrapping this content.
                ComposerKt.a(
                    -630740711,
                    mask,
                    -1,
                    "com.selvario.accounts.ui.HeadsContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AccViews.kt:315)"
                )
            }
            val verticalAlignment = Alignment.a.k()
            val rowFlags = 384
            ComposerKt.a(
                composer,
                844473419,
                "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5132L58,100@5195L131:Row.kt#2w3rfo"
            )
            val modifier = Modifier.b
            // rowFlags is 384: 384 shr 3 is 48, which masks to 0 with 14 and to 48 with 112, so 48
            // is passed.
            val measurePolicy = RowKt.a(
                Arrangement.a.a(),
                verticalAlignment,
                composer,
                (14 and (rowFlags shr 3)) or (112 and (rowFlags shr 3))
            )
            ComposerKt.a(
                composer,
                -1159599143,
                "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh"
            )
            val compositeKeyHash = ComposablesKt.d(composer, 0).hashCode()
            val localMap = composer.w()
            val materialized = ComposedModifierKt.a(composer, modifier)
            val factory = ComposeUiNode.a.a()
            ComposerKt.a(
                composer,
                -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp"
            )
            if (composer.a() !is Applier) {
                ComposablesKt.a()
            }
            composer.q()
            if (composer.b()) {
                composer.a(factory)
            } else {
                composer.r()
            }
            val updater = Updater.c(composer)
            Updater.a(updater, measurePolicy, ComposeUiNode.a.e())
            Updater.a(updater, localMap, ComposeUiNode.a.d())
            Updater.a(updater, Integer.valueOf(compositeKeyHash), ComposeUiNode.a.f())
            Updater.a(updater, ComposeUiNode.a.g())
            Updater.a(updater, materialized, ComposeUiNode.a.c())
            ComposerKt.a(composer, 1456264949, "C101@5240L9:Row.kt#2w3rfo")
            val rowScope: RowScope = RowScopeInstance.a
            ComposerKt.a(composer, -820886140, "C316@22010L11,316@21884L180:AccViews.kt#10haa")
            val name = head.b()
            val fontSize = bl.u.a(15)
            // The selected head is drawn with a heavier weight
            val fontWeight = if (head.a() == selectedId) FontWeight.a.i() else FontWeight.a.f()
            val color = MaterialTheme.a.a(composer, 6).q()
            TextKt.a(
                name,
                RowScope.a(rowScope, Modifier.b, 1.0f, false, 2, null),
                color,
                null,
                fontSize,
                null,
                fontWeight,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                24576,
                0,
                262056
            )
            // The id is compared again here; each branch pairs its own keyed composer.b with
            // composer.i, so both paths stay balanced.
            if (head.a() == selectedId) {
                composer.b(1220452766)
                ComposerKt.a(composer, "317@22162L11,317@22109L73")
                IconKt.a(P.E.a(K.a.d_2.a), null, null, MaterialTheme.a.a(composer, 6).a(), composer, 48, 4)
                composer.i()
            } else {
                composer.b(-820599763)
                composer.i()
            }
            // These six calls pair in reverse with the openings above: AccViews, Row content,
            // composer.q, node, Layout, then Row; keep the counts equal when editing.
            ComposerKt.a(composer)
            ComposerKt.a(composer)
            composer.s()
            ComposerKt.a(composer)
            ComposerKt.a(composer)
            ComposerKt.a(composer)
            if (ComposerKt.b()) {
                ComposerKt.c()
            }
        } else {
            composer.o()
        }
    }
}
