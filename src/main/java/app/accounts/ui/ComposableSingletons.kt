/*
 * Holds one lambda that wraps entryIcon, built once, and hands out that same instance from
 * getEntryLambda so every caller shares it.
 */
package app.accounts.ui

import X.Composer
import X.ComposerKt
import aj.ComposableLambdaKt
import androidx.compose.material3.MaterialTheme
import staff.ui.StaffDesignKt

object ComposableSingletons {
    /**
     * Built when the object is first initialised, so later calls to getEntryLambda never build it
     * again.
     */
    private val entryLambda: Function2<Composer, Int, Unit> =
        ComposableLambdaKt.a(
            -1605175349,
            false,
            { composer: Composer, mask: Int -> entryIcon(composer, mask) }
        ) as Function2<Composer, Int, Unit>

    fun getEntryLambda(): Function2<Composer, Int, Unit> {
        return entryLambda
    }

    private fun entryIcon(composer: Composer, mask: Int) {
        ComposerKt.a(composer, "C64@3433L11,64@3369L84:AccEntries.kt#10haa")
        // Drawing happens only when composer.a returns true; e.g. mask 2 makes the first argument
        // false, and when composer.a returns false only composer.o runs and StaffDesignKt.a is
        // never called.
        if (composer.a((mask and 3) != 2, mask and 1)) {
            if (ComposerKt.b()) {
                ComposerKt.a(
                    -1605175349,
                    mask,
                    -1,
                    "com.selvario.accounts.ui.ComposableSingletons\$AccEntriesKt.lambda\$-1605175349.<anonymous> (AccEntries.kt:64)"
                )
            }
            StaffDesignKt.a(
                M.o.a(K.a.a_2.b.a),
                MaterialTheme.a.a(composer, 6).a(),
                0.0f,
                composer,
                0 or 0,
                4
            )
            if (ComposerKt.b()) {
                ComposerKt.c()
            }
        } else {
            composer.o()
        }
    }
}
