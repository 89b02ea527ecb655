/*
 * Renders the eSewa payment confirmation screen in Jetpack Compose from the state and one-shot
 * events of an injected view model. The root collects the state, forwards close events to the
 * caller, and shows a spinner until a login response exists. Once it does, it picks a one-column
 * or two-column layout from the window width class. Both layouts build the same cards: balance,
 * purchase, price breakdown, an optional OTP entry, and the confirm button. User actions go back
 * to the view model through method references (goBack, updateOtp, confirmPayment, clearError), and
 * a dimmed overlay and an error dialog are layered on top from state flags.
 */
package app.esewa.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.window.core.layout.WindowWidthSizeClass
import app.esewa.theme.Esewa30
import app.esewa.theme.EsewaCashback
import app.esewa.theme.EsewaGreen
import app.ui.dimens.scaledDp
import app.dialog.ErrorDialog
import app.ui.otp.OtpInput
import app.ui.topbar.AppTopBar
import com.selvario.components.button.AppButton
import com.selvario.components.image.ImageView
import com.selvario.components.payment.esewa.models.EsewaLoginResponse
import com.selvario.components.text.AppText
import com.selvario.components.payment.esewa.ui.EsewaConfirmViewModel
import com.selvario.components.payment.esewa.ui.EsewaConfirmUiState
import org.koin.compose.viewmodel.koinViewModel
import java.math.BigDecimal

/**
 * Shared by every card and by the processing overlay, so all rounded surfaces on the screen keep
 * the same 16dp corners.
 */
private val cardShape = RoundedCornerShape(16.dp)

/**
 * Inner padding used by both HighlightCard and PlainCard, so content in every card sits the same
 * distance from its edge.
 */
private val contentPadding = 14.dp

// ── Screen root ───────────────────────────────────────────────────────────

@Composable
fun EsewaConfirmScreen(
    viewModel: EsewaConfirmViewModel = koinViewModel(),
    goSystemBack: (
        popup: Boolean,
        orderId: String,
        productName: String,
        status: String,
    ) -> Unit = { _, _, _, _ -> },
) {
    // Each new state emission causes a recomposition, and collection pauses while the lifecycle is
    // below STARTED. Everything below reads only this snapshot or plain view model properties.
    val uiState by viewModel.state.collectAsStateWithLifecycle()

    // Forward the view model's close events to the caller
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once when the screen enters composition and
        // keeps collecting until it leaves. The goSystemBack captured at that first composition is
        // the one invoked for every event.
        viewModel.events.collect { event ->
            goSystemBack(event.popup, event.orderId, event.productName, event.status)
        }
    }

    // Blends the theme background 8% of the way toward EsewaGreen. This gives a faint green tint
    // that the gradient below fades out into the plain background.
    val topTint = lerp(MaterialTheme.colorScheme.background, EsewaGreen, 0.08f)
    Box(
        modifier = Modifier.fillMaxSize().background(
            Brush.verticalGradient(listOf(topTint, MaterialTheme.colorScheme.background))
        ),
    ) {
        Scaffold(
            topBar = {
                MaterialTheme(colorScheme = MaterialTheme.colorScheme.copy(surface = Color.Transparent)) {
                    AppTopBar(title = "Confirm Payment", onBack = viewModel::goBack)
                }
            },
            containerColor = Color.Transparent,
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(top = padding.calculateTopPadding())) {
                // A null loginResponse is the loading condition: until the view model supplies
                // one, only a centered spinner is shown and no card or button exists.
                if (uiState.loginResponse == null) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = EsewaGreen)
                    }
                } else {
                    // Any width class other than COMPACT (medium or expanded) selects the
                    // side-by-side layout. Phones in portrait normally get the stacked one.
                    val isWide = currentWindowAdaptiveInfo().windowSizeClass.windowWidthSizeClass !=
                        WindowWidthSizeClass.COMPACT
                    if (isWide) {
                        WideConfirmLayout(uiState, viewModel, viewModel.thumbnailUrl)
                    } else {
                        CompactConfirmLayout(uiState, viewModel, viewModel.thumbnailUrl)
                    }
                }

                // Dimmed overlay while the payment is being confirmed or verified
                if (uiState.isProcessing || uiState.isVerifying) {
                    Box(
                        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.35f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Surface(
                            shape = cardShape,
                            color = MaterialTheme.colorScheme.surface,
                            shadowElevation = scaledDp(8.dp),
                        ) {
                            Column(
                                modifier = Modifier.padding(28.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(32.dp),
                                    color = EsewaGreen,
                                    strokeWidth = 3.dp,
                                )
                                // When both flags are true, the verifying message wins because
                                // isVerifying is checked first.
                                AppText(
                                    text = if (uiState.isVerifying) "Verifying Payment..." else "Confirming Payment...",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                    }
                }

                // The dialog is composed last, so it sits above the overlay. It stays until
                // clearError removes the error from state.
                uiState.error?.let { error ->
                    ErrorDialog(error = error, onDismiss = viewModel::clearError)
                }
            }
        }
    }
}

// ── Layouts ───────────────────────────────────────────────────────────────

@Composable
private fun CompactConfirmLayout(
    uiState: EsewaConfirmUiState,
    viewModel: EsewaConfirmViewModel,
    thumbnailUrl: String?,
) {
    // The caller has already checked for null, but a smart cast does not carry into another
    // function, so this guard obtains a non-null response and renders nothing if there is none.
    val response = uiState.loginResponse ?: return
    Column(Modifier.fillMaxSize().imePadding()) {
        // This inner column takes all height left over after the button and scrolls on its own.
        // The confirm button below it therefore stays pinned at the bottom, and imePadding keeps
        // it above the keyboard.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Spacer(modifier = Modifier.height(4.dp))
            BalanceHeader(response)
            PurchaseValueCard(viewModel.productName, viewModel.amount, thumbnailUrl)
            PriceBreakdownCard(response)
            if (uiState.isOtpRequired) {
                OtpCard(uiState, viewModel::updateOtp)
            }
            Spacer(modifier = Modifier.height(4.dp))
        }
        ConfirmButton(uiState, viewModel::confirmPayment)
    }
}

/**
 * Splits the screen into two equal-weight columns that scroll independently: the balance header on
 * the left, and the purchase, breakdown, OTP, and button on the right. Unlike the compact layout,
 * the button here scrolls with the other content instead of staying pinned.
 */
@Composable
private fun WideConfirmLayout(
    uiState: EsewaConfirmUiState,
    viewModel: EsewaConfirmViewModel,
    thumbnailUrl: String?,
) {
    val response = uiState.loginResponse ?: return
    Row(
        modifier = Modifier.fillMaxSize().imePadding().padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BalanceHeader(response)
        }
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PurchaseValueCard(viewModel.productName, viewModel.amount, thumbnailUrl)
            PriceBreakdownCard(response)
            if (uiState.isOtpRequired) {
                OtpCard(uiState, viewModel::updateOtp)
            }
            Spacer(modifier = Modifier.height(4.dp))
            ConfirmButton(uiState, viewModel::confirmPayment)
        }
    }
}


// ── Cards ─────────────────────────────────────────────────────────────────

@Composable
private fun HighlightCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Tinted card style: an 8%-alpha EsewaGreen fill with a 25%-alpha green border. The modifier
    // is extended with fillMaxWidth, so every highlight card spans the full width it is given.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = cardShape,
        color = EsewaGreen.copy(alpha = 0.08f),
        border = BorderStroke(1.dp, EsewaGreen.copy(alpha = 0.25f)),
    ) {
        Column(Modifier.padding(contentPadding)) {
            content()
        }
    }
}

@Composable
private fun PlainCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Neutral card style on the theme surface color with a small scaled elevation, used for the
    // bill lines and the OTP entry.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = cardShape,
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = scaledDp(1.dp),
    ) {
        Column(Modifier.padding(contentPadding)) {
            content()
        }
    }
}

/**
 * Shows what is being bought: a thumbnail or a fallback icon, the product name, and the amount
 * prefixed with "NPR". The amount string is shown exactly as passed in, with no formatting.
 */
@Composable
private fun PurchaseValueCard(
    productName: String,
    amount: String,
    thumbnailUrl: String?,
    modifier: Modifier = Modifier,
) {
    HighlightCard(modifier) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null, empty, or whitespace-only URL falls back to the cart icon. Only a non-blank
            // URL triggers an image load into the clipped 44dp box.
            if (!thumbnailUrl.isNullOrBlank()) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                ) {
                    ImageView(
                        url = thumbnailUrl,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            } else {
                Surface(
                    modifier = Modifier.size(40.dp),
                    shape = CircleShape,
                    color = EsewaGreen.copy(alpha = 0.15f),
                ) {
                    Icon(
                        imageVector = Icons.Default.ShoppingCart,
                        contentDescription = null,
                        tint = EsewaGreen,
                        modifier = Modifier.padding(10.dp),
                    )
                }
            }
            // Taking weight(1f) lets the name column absorb the spare width. A long product name
            // is therefore ellipsized on one line rather than pushing the price off the row.
            Column(Modifier.weight(1f)) {
                AppText(
                    text = "Instant access to",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                )
                AppText(
                    text = productName,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            AppText(
                text = "NPR $amount",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = EsewaGreen,
            )
        }
    }
}

/**
 * Shows the signed-in account name and its balance from the login response. Missing fields are
 * replaced rather than hidden: a null name shows as empty text and a null balance shows as "0.00".
 */
@Composable
private fun BalanceHeader(response: EsewaLoginResponse, modifier: Modifier = Modifier) {
    HighlightCard(modifier) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                modifier = Modifier.size(36.dp),
                shape = CircleShape,
                color = Color.White,
                shadowElevation = 0.dp,
            ) {
                Icon(
                    imageVector = Icons.Default.AccountCircle,
                    contentDescription = null,
                    tint = EsewaGreen,
                )
            }
            Column(Modifier.weight(1f)) {
                AppText(
                    text = response.name ?: "",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colorScheme.onSurface,
                )
                AppText(
                    text = "Signed in to eSewa",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                AppText(
                    text = "Balance",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    AppText(
                        text = "NPR",
                        style = MaterialTheme.typography.labelSmall,
                        color = EsewaGreen,
                    )
                    AppText(
                        text = response.balance ?: "0.00",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = EsewaGreen,
                    )
                }
            }
        }
    }
}

/**
 * Shows the merchant and amount in a highlight card, then a plain bill card with the total and
 * optional cashback. Every value comes from the login response as strings, and only the total is
 * computed here.
 */
@Composable
private fun PriceBreakdownCard(response: EsewaLoginResponse, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        HighlightCard {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppText(
                    text = "Paying to",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                )
                // A null merchant name renders as empty text, and a long name is cut to one
                // ellipsized line.
                AppText(
                    text = response.merchantName ?: "",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    AppText(
                        text = "NPR",
                        modifier = Modifier.padding(bottom = 2.dp),
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                        color = EsewaGreen,
                    )
                    AppText(
                        text = response.amount ?: "0",
                        style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
                        color = EsewaGreen,
                    )
                }
            }
        }
        PlainCard {
            val service = response.serviceCharge
            // The service charge counts as present unless it is null, blank, or exactly "0" or
            // "0.0". This is a text comparison, so "0.00" counts as present and produces the two
            // extra rows with a zero charge.
            val hasService = !service.isNullOrBlank() && service != "0" && service != "0.0"
            if (hasService) {
                BillRow(
                    label = "Paying Amount",
                    value = "NPR ${response.amount ?: "0"}",
                )
                BillRow(
                    label = "Service Charge",
                    value = "NPR $service",
                )
                Spacer(modifier = Modifier.height(2.dp))
            }
            // Always shown: the amount, plus the service charge when there is one.
            val total = if (hasService) {
                ((response.amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO) +
                    (service?.toBigDecimalOrNull() ?: BigDecimal.ZERO)).toPlainString()
            } else {
                // Without a service charge, the amount string is passed through untouched, so its
                // original formatting is preserved.
                response.amount ?: "0"
            }
            BillRow(
                label = "Total Paying Amount",
                value = "NPR $total",
                isBold = true,
            )
            val cashback = response.cashback
            // Cashback uses the same text test as the service charge: the row appears only when
            // the value is non-blank and not literally "0" or "0.0".
            if (!cashback.isNullOrBlank() && cashback != "0" && cashback != "0.0") {
                Spacer(modifier = Modifier.height(8.dp))
                BillRow(
                    label = "eSewa Cashback earned",
                    value = "NPR $cashback",
                    isBold = true,
                    color = EsewaCashback,
                )
            }
        }
    }
}

/**
 * Renders one label/value line with the two texts pushed to opposite edges. isBold switches both
 * texts together, to semi-bold bodyMedium at full color, while the default is bodySmall at 60%
 * alpha of the given color.
 */
@Composable
private fun BillRow(
    label: String,
    value: String,
    isBold: Boolean = false,
    color: Color = MaterialTheme.colorScheme.onSurface,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = label,
            style = if (isBold) {
                MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            } else {
                MaterialTheme.typography.bodySmall
            },
            color = if (isBold) color else color.copy(alpha = 0.6f),
        )
        AppText(
            text = value,
            style = if (isBold) {
                MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            } else {
                MaterialTheme.typography.bodySmall
            },
            color = if (isBold) color else color.copy(alpha = 0.6f),
        )
    }
}

/**
 * Shows the countdown and a six-digit code input. Typed digits go straight to onOtpChange, and the
 * displayed value is always read back from uiState.otp, so the view model owns the entered code.
 */
@Composable
private fun OtpCard(
    uiState: EsewaConfirmUiState,
    onOtpChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Once 30 or fewer seconds remain, this flag switches the timer text to bold and the theme
    // error color. It does not disable or hide the input.
    val expired = uiState.secondsLeft <= 30
    PlainCard(modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = "Verification Code",
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            )
            // Splits the seconds into minutes and seconds and zero-pads each to two digits. For
            // example, 125 seconds gives m=2 and s=5, shown as "02:05". At 100 minutes or more,
            // the minutes show three digits.
            val m = uiState.secondsLeft / 60
            val s = uiState.secondsLeft % 60
            AppText(
                text = "${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}",
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = if (expired) FontWeight.Bold else FontWeight.Normal,
                    fontStyle = FontStyle.Italic,
                ),
                color = if (expired) MaterialTheme.colorScheme.error else Esewa30,
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        OtpInput(
            value = uiState.otp,
            onValueChange = { otp, _ -> onOtpChange(otp) },
            length = 6,
        )
        Spacer(modifier = Modifier.height(8.dp))
        AppText(
            text = "One-time code \u2014 expires without a resend option.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
        )
    }
}

/**
 * Colors the shared button with EsewaGreen as primary and white content, and applies this theme
 * override only to the button.
 */
@Composable
@Suppress("VariableNaming")
private fun ConfirmButton(
    uiState: EsewaConfirmUiState,
    onClick: () -> Unit,
) {
    MaterialTheme(
        colorScheme = MaterialTheme.colorScheme.copy(primary = EsewaGreen, onPrimary = Color.White),
    ) {
        // The label follows isOtpRequired, so it reads "Verify and Confirm" whenever the OTP card
        // is shown above it.
        val text = if (uiState.isOtpRequired) "Verify and Confirm" else "Confirm Payment"
        // The button is disabled and shows its loading state only while isProcessing is true,
        // which blocks repeated confirm taps during that phase; isVerifying does not affect it. In
        // the modifier chain, the horizontal padding, navigation bar inset, and bottom padding all
        // sit outside the final 50dp height, so the visible button stays 50dp tall.
        AppButton(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .navigationBarsPadding()
                .padding(bottom = 14.dp)
                .height(50.dp),
            loading = uiState.isProcessing,
            enabled = !uiState.isProcessing,
            onClick = onClick,
        )
    }
}
