package payment

import androidx.compose.runtime.Composable

/** eSewa payments are not available on this platform, so this does nothing. */
@Composable
fun TransactionESewa(
    merchantId: String,
    merchantSecret: String,
    isProduction: Boolean,
    price: String,
    product: String,
    productId: String,
    productUniqueId: String,
    callBackUrl: String,
    callBack: (Boolean, String, String, String) -> Unit
) {
}
