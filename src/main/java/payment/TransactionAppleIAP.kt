package payment

import androidx.compose.runtime.Composable

/** Apple in-app purchases are not available on this platform, so this does nothing. */
@Composable
fun TransactionAppleIAP(appleProductId: String, callBack: (Boolean, String, String, String) -> Unit) {
}
