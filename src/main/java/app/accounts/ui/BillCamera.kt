package app.accounts.ui

import androidx.compose.runtime.Composable

// No bill camera on this platform; callers get null
@Composable
fun rememberBillCamera(onPhoto: (ByteArray, Boolean) -> Unit): (() -> Unit)? {
    // onPhoto is never called.
    return null
}
