package app.accounts.ui

import X.Composer
import X.ComposerKt

// No bill camera on this platform; callers get null
fun rememberBillCamera(onPhoto: (ByteArray, Boolean) -> Unit, composer: Composer, changed: Int): (() -> Unit)? {
    // onPhoto is never called; the start and end calls stay paired even though nothing is shown.
    ComposerKt.a(composer, 1070326460, "C(rememberBillCamera)N(onPhoto):BillCamera.jvm.kt#10haa")
    if (ComposerKt.b()) {
        ComposerKt.a(1070326460, changed, -1, "com.selvario.accounts.ui.rememberBillCamera (BillCamera.jvm.kt:6)")
    }
    if (ComposerKt.b()) {
        ComposerKt.c()
    }
    ComposerKt.a(composer)
    return null
}
