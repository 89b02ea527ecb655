/*
 * Shows the eSewa payment confirmation screen and passes each payment result the view model emits
 * back to the caller through goSystemBack. Until the state holds a login response, a centered
 * spinner fills the screen. After it arrives, the window width class picks a single-column compact
 * layout or a two-column wide layout, both built from the same cards: balance, purchase value,
 * price breakdown, optional OTP entry and confirm button. Input goes back to the view model
 * through updateOtp, confirmPayment and the remembered cancel and dismiss handlers. A dimming
 * progress overlay and the error dialog are drawn on top of either layout.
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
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
import fI.CenterAlignedAppBar
import app.dialog.ErrorDialog
import app.esewa.viewmodel.EsewaConfirmEvent
import app.esewa.viewmodel.EsewaConfirmState
import app.esewa.viewmodel.EsewaConfirmViewModel
import app.otp.OtpEditText
import app.ui.theme.ThemeColors
import com.selvario.components.button.SButton
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.payment.esewa.models.EsewaLoginResponse
import com.selvario.components.text.STextView
import org.koin.compose.viewmodel.koinViewModel
import java.math.BigDecimal

/**
 * Entry composable. The view model defaults to the one Koin provides, and goSystemBack defaults to
 * a no-op, so without a callback a payment result is collected and then dropped.
 */
@Composable
fun EsewaConfirmScreen(
  viewModel: EsewaConfirmViewModel = koinViewModel(),
  goSystemBack: (isSuccess: Boolean, productsBundle: String, productId: String, invoiceNo: String) -> Unit =
    { _, _, _, _ -> },
) {
  // Collects the state flow only while the lifecycle is at least STARTED, and each new state
  // recomposes the screen.
  val uiState by viewModel.uiState.collectAsStateWithLifecycle()

  // Keyed on Unit, so the collector starts once when the screen enters composition and is
  // cancelled when it leaves. Events are handled as they are emitted instead of being read from
  // uiState, so each emission calls goSystemBack once and recomposition does not repeat the call.
  LaunchedEffect(Unit) {
    // Passes the event's fields in goSystemBack's order; the event's invoiceNumber becomes the
    // invoiceNo argument.
    viewModel.events.collect { event ->
      when (event) {
        is EsewaConfirmEvent.PaymentResult -> goSystemBack(
          event.isSuccess,
          event.productsBundle,
          event.productId,
          event.invoiceNumber,
        )
      }
    }
  }

  // The gradient runs from the background color blended 8% toward the primary color at the top
  // down to the plain background color, so the screen has a faint tint that fades out.
  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(
        Brush.verticalGradient(
          listOf(
            lerp(MaterialTheme.colorScheme.background, ThemeColors.primaryColor, 0.08f),
            MaterialTheme.colorScheme.background,
          ),
        ),
      ),
  ) {
    // The container is transparent so the gradient behind it shows through. Only the top inner
    // padding is applied below; the bottom is handled by imePadding in the layouts and
    // navigationBarsPadding on the confirm button.
    Scaffold(
      topBar = {
        // The app bar sits on the gradient, so its surface is see-through
        MaterialTheme(colorScheme = MaterialTheme.colorScheme.copy(surface = Color.Transparent)) {
          // remember(viewModel) keeps one handler instance across recompositions and builds a new
          // one only if the view model instance changes.
          CenterAlignedAppBar(
            title = "Confirm Payment",
            onCancelPaymentAction = remember(viewModel) { CancelPaymentReference(viewModel) },
          )
        }
      },
      containerColor = Color.Transparent,
    ) { padding ->
      Box(modifier = Modifier.fillMaxSize().padding(top = padding.calculateTopPadding())) {
        // A null response means the login data has not arrived yet, so only the spinner is shown
        // and no card or button can be reached.
        if (uiState.response == null) {
          Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = ThemeColors.primaryColor)
          }
        } else {
          // Read during composition, so a resize or rotation that changes the width class swaps
          // layouts. COMPACT gets the single column, and every other class gets the two-column
          // layout.
          val widthSizeClass = currentWindowAdaptiveInfo().windowSizeClass.windowWidthSizeClass

          when (widthSizeClass) {
            WindowWidthSizeClass.COMPACT -> CompactConfirmLayout(uiState, viewModel, viewModel.thumbnailUrl)
            else                         -> WideConfirmLayout(uiState, viewModel, viewModel.thumbnailUrl)
          }
        }

        // Drawn after the layout in the same Box, so it covers the layout and the 35% black scrim
        // sits over the cards. If both flags are set, isVerifying decides the text and "Verifying
        // Payment..." is shown.
        if (uiState.isVerifying || uiState.isLoading) {
          Box(
            modifier = Modifier
              .fillMaxSize()
              .background(Color.Black.copy(alpha = 0.35f)),
            contentAlignment = Alignment.Center,
          ) {
            Surface(
              shape = CardShape,
              color = MaterialTheme.colorScheme.surface,
              shadowElevation = 8.dp,
            ) {
              Column(
                modifier = Modifier.padding(28.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
              ) {
                CircularProgressIndicator(
                  modifier = Modifier.size(32.dp),
                  color = ThemeColors.primaryColor,
                  strokeWidth = 3.dp,
                )
                STextView.renderText(
                  text = if (uiState.isVerifying) "Verifying Payment..." else "Confirming Payment...",
                  style = MaterialTheme.typography.bodyMedium,
                )
              }
            }
          }
        }

        // Composed last, so the dialog sits above both the layout and the progress overlay. It
        // stays visible for as long as the state carries an error.
        uiState.error?.let { error ->
          ErrorDialog(
            errorData = error,
            onDismiss = remember(viewModel) { DismissErrorReference(viewModel) },
          )
        }
      }
    }
  }
}

// Compact Layout

@Composable
private fun CompactConfirmLayout(
  uiState: EsewaConfirmState,
  viewModel: EsewaConfirmViewModel,
  thumbnailUrl: String?,
) {
  // The caller invokes this only with a non-null response. The elvis return gives the cards a
  // non-null value and draws nothing if the response is null.
  val response = uiState.response ?: return
  Column(
    modifier = Modifier
      .fillMaxSize()
      .imePadding(),
    verticalArrangement = Arrangement.Top,
  ) {
    // weight(1f) gives the scrolling area all the height the button leaves over. The button below
    // stays pinned at the bottom outside the scroll, and the outer imePadding lifts it above the
    // keyboard.
    Column(
      modifier = Modifier
        .weight(1f)
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 16.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      Spacer(modifier = Modifier.height(4.dp))

      BalanceHeader(response)

      PurchaseValueCard(
        productName = viewModel.productName,
        amount = viewModel.amount,
        thumbnailUrl = thumbnailUrl,
      )

      PriceBreakdownCard(response)

      // The same showOtp flag also switches the button label to "Verify and Confirm".
      if (uiState.showOtp) {
        OtpCard(
          uiState = uiState,
          onOtpChange = viewModel::updateOtp,
        )
      }

      Spacer(modifier = Modifier.height(4.dp))
    }

    // Placed outside the scrolling column, so it stays visible however long the cards get.
    ConfirmButton(uiState = uiState, onClick = viewModel::confirmPayment)
  }
}

// Wide Layout

@Composable
private fun WideConfirmLayout(
  uiState: EsewaConfirmState,
  viewModel: EsewaConfirmViewModel,
  thumbnailUrl: String?,
) {
  // Same null guard as the compact layout.
  val response = uiState.response ?: return
  // Two columns of equal weight, each with its own scroll state. The left one holds only the
  // balance; the right one holds the remaining cards and the button, so here the button scrolls
  // with the content.
  Row(
    modifier = Modifier
      .fillMaxSize()
      .imePadding()
      .padding(24.dp),
    horizontalArrangement = Arrangement.spacedBy(24.dp),
    verticalAlignment = Alignment.Top,
  ) {
    Column(
      modifier = Modifier
        .weight(1f)
        .fillMaxHeight()
        .verticalScroll(rememberScrollState()),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      BalanceHeader(response)
    }

    Column(
      modifier = Modifier
        .weight(1f)
        .fillMaxHeight()
        .verticalScroll(rememberScrollState()),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      PurchaseValueCard(
        productName = viewModel.productName,
        amount = viewModel.amount,
        thumbnailUrl = thumbnailUrl,
      )

      PriceBreakdownCard(response)

      if (uiState.showOtp) {
        OtpCard(
          uiState = uiState,
          onOtpChange = viewModel::updateOtp,
        )
      }

      Spacer(modifier = Modifier.height(4.dp))

      ConfirmButton(uiState = uiState, onClick = viewModel::confirmPayment)
    }
  }
}

// Reusable Card Helpers

private val CardShape = RoundedCornerShape(16.dp)

/**
 * Inner padding shared by HighlightCard and PlainCard, so both card styles line their content up
 * the same way.
 */
private val contentPadding = 14.dp

/**
 * Tinted card: an 8% primary fill with a 1dp border at 25% primary. It always fills the available
 * width, whatever modifier is passed in.
 */
@Composable
private fun HighlightCard(
  modifier: Modifier = Modifier,
  content: @Composable ColumnScope.() -> Unit,
) {
  Surface(
    modifier = modifier.fillMaxWidth(),
    shape = CardShape,
    color = ThemeColors.primaryColor.copy(alpha = 0.08f),
    border = BorderStroke(1.dp, ThemeColors.primaryColor.copy(alpha = 0.25f)),
  ) {
    Column(
      modifier = Modifier.padding(contentPadding),
      content = content,
    )
  }
}

/**
 * Neutral card: the surface color with a 1dp shadow and no border. Like HighlightCard it always
 * spans the full width.
 */
@Composable
private fun PlainCard(
  modifier: Modifier = Modifier,
  content: @Composable ColumnScope.() -> Unit,
) {
  Surface(
    modifier = modifier.fillMaxWidth(),
    shape = CardShape,
    color = MaterialTheme.colorScheme.surface,
    shadowElevation = 1.dp,
  ) {
    Column(
      modifier = Modifier.padding(contentPadding),
      content = content,
    )
  }
}

// Sub-composables

@Composable
private fun PurchaseValueCard(
  productName: String,
  amount: String?,
  thumbnailUrl: String?,
  modifier: Modifier = Modifier,
) {
  // The product row shows a thumbnail, the product name and the amount on one line. The name
  // column takes the leftover width, so a long name is cut to one ellipsized line and never pushes
  // the amount out.
  HighlightCard(modifier = modifier) {
    Row(
      horizontalArrangement = Arrangement.spacedBy(12.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // A null or blank URL skips the image load and draws a 40dp tinted circle instead. Otherwise
      // the image is cropped into a 44dp rounded square with a surfaceVariant backing.
      if (!thumbnailUrl.isNullOrBlank()) {
        Box(
          modifier = Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
          SImageViewAsync(
            image = thumbnailUrl,
            size = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
          )
        }
      } else {
        Surface(
          modifier = Modifier.size(40.dp),
          shape = CircleShape,
          color = ThemeColors.primaryColor.copy(alpha = 0.15f),
        ) {
        }
      }

      Column(
        modifier = Modifier.weight(1f),
      ) {
        STextView.renderText(
          text = "Instant access to",
          style = MaterialTheme.typography.labelSmall,
          color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
        )
        STextView.renderText(
          text = productName,
          style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
          color = MaterialTheme.colorScheme.onSurface,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
      }

      // The amount string is shown after "NPR" exactly as the view model holds it, with no parsing
      // or formatting.
      STextView.renderText(
        text = "NPR $amount",
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
        color = ThemeColors.primaryColor,
      )
    }
  }
}

/**
 * Identity row: an empty white circle as the avatar, the eSewa ID (empty text when null) and a
 * right-aligned balance that falls back to "0.00" when missing.
 */
@Composable
private fun BalanceHeader(response: EsewaLoginResponse, modifier: Modifier = Modifier) {
  HighlightCard(modifier = modifier) {
    // User identity row: avatar + ID left, balance right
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
      }

      Column(
        modifier = Modifier.weight(1f),
      ) {
        STextView.renderText(
          text = response.esewaId ?: "",
          style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
          color = MaterialTheme.colorScheme.onSurface,
        )
        STextView.renderText(
          text = "Signed in to eSewa",
          style = MaterialTheme.typography.labelSmall,
          color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
        )
      }

      Column(
        horizontalAlignment = Alignment.End,
      ) {
        STextView.renderText(
          text = "Balance",
          style = MaterialTheme.typography.labelSmall,
          color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
        )
        Row(
          horizontalArrangement = Arrangement.spacedBy(3.dp),
          verticalAlignment = Alignment.Bottom,
        ) {
          STextView.renderText(
            text = "NPR",
            style = MaterialTheme.typography.labelSmall,
            color = ThemeColors.primaryColor,
          )
          STextView.renderText(
            text = response.balance ?: "0.00",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            color = ThemeColors.primaryColor,
          )
        }
      }
    }
  }
}

/**
 * Stacks two cards. The highlighted one shows the merchant and the large amount, and the plain one
 * holds the bill lines.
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
        STextView.renderText(
          text = "Paying to",
          style = MaterialTheme.typography.labelSmall,
          color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
        )
        // A missing merchant name renders as empty text. One line with an ellipsis keeps long
        // names from wrapping.
        STextView.renderText(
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
          STextView.renderText(
            text = "NPR",
            modifier = Modifier.padding(bottom = 2.dp),
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            color = ThemeColors.primaryColor,
          )
          // A missing amount shows as "0". The 2dp bottom padding on the "NPR" label beside it
          // helps its baseline line up with this larger headline text.
          STextView.renderText(
            text = response.amount ?: "0",
            style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
            color = ThemeColors.primaryColor,
          )
        }
      }
    }

    PlainCard {
      // A charge counts as present only if it is non-blank and not exactly the text "0" or "0.0".
      // The check compares strings, not numbers.
      val hasServiceCharge = !response.serviceCharge.isNullOrBlank() &&
        response.serviceCharge != "0" && response.serviceCharge != "0.0"

      // The amount and charge rows appear only together with a service charge; without one the
      // card starts directly with the total.
      if (hasServiceCharge) {
        BillRow(
          label = "Paying Amount",
          value = "NPR ${response.amount ?: "0"}",
        )
        BillRow(
          label = "Service Charge",
          value = "NPR ${response.serviceCharge}",
        )
        Spacer(modifier = Modifier.height(2.dp))
      }

      // With a service charge, the total is the amount and the charge added up.
      val total = if (hasServiceCharge) {
        ((response.amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO) +
          (response.serviceCharge?.toBigDecimalOrNull() ?: BigDecimal.ZERO)).toPlainString()
      } else {
        // Without a service charge the amount string is shown unchanged, not parsed, and "0"
        // replaces a missing value.
        response.amount ?: "0"
      }
      // Example: amount "100" and charge "2.50" parse to BigDecimal and sum to 102.50, shown as
      // "NPR 102.50". A value that does not parse counts as zero, so amount "abc" with charge "5"
      // shows "NPR 5". toPlainString keeps the result out of exponent notation.
      BillRow(
        label = "Total Paying Amount",
        value = "NPR $total",
        isBold = true,
      )

      // Uses the same presence rule as the service charge: non-blank and not the literal "0" or
      // "0.0".
      val hasCashback = !response.cashback.isNullOrBlank() &&
        response.cashback != "0" && response.cashback != "0.0"

      // The cashback row is bold and in the success color, set apart from the total by an extra
      // 8dp.
      if (hasCashback) {
        Spacer(modifier = Modifier.height(8.dp))
        BillRow(
          label = "eSewa Cashback earned",
          value = "NPR ${response.cashback}",
          isBold = true,
          color = ThemeColors.successColor,
        )
      }
    }
  }
}

/**
 * SpaceBetween pins the label to the left edge and the value to the right. Both texts share one
 * style: bold rows use SemiBold bodyMedium at full color, and other rows use bodySmall at 60%
 * alpha of the given color, which defaults to onSurface.
 */
@Composable
private fun BillRow(
  label: String,
  value: String,
  isBold: Boolean = false,
  color: Color = MaterialTheme.colorScheme.onSurface,
) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(vertical = 2.dp),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.Top,
  ) {
    STextView.renderText(
      text = label,
      style = if (isBold) {
        MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
      } else {
        MaterialTheme.typography.bodySmall
      },
      color = if (isBold) color else color.copy(alpha = 0.6f),
    )
    STextView.renderText(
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

@Composable
private fun OtpCard(
  uiState: EsewaConfirmState,
  onOtpChange: (String) -> Unit,
  modifier: Modifier = Modifier,
) {
  // True once 30 or fewer seconds remain. The timer text is always drawn; this flag only makes it
  // bold and switches it from the warning color to the error color.
  val isTimerVisible = uiState.secondsLeft <= 30
  PlainCard(modifier = modifier) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      STextView.renderText(
        text = "Verification Code",
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
      )

      // Example: 95 seconds gives 1 minute and 35 seconds, shown as "01:35"; 5 seconds shows
      // "00:05". padStart only adds leading zeros and never truncates.
      val minutes = uiState.secondsLeft / 60
      val seconds = uiState.secondsLeft % 60
      val timerText = "${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"

      // The last 30 seconds are shown bolder and in the error color
      STextView.renderText(
        text = timerText,
        style = MaterialTheme.typography.labelMedium.copy(
          fontWeight = if (isTimerVisible) FontWeight.Bold else FontWeight.Medium,
          fontStyle = FontStyle.Italic,
        ),
        color = if (isTimerVisible) {
          MaterialTheme.colorScheme.error
        } else {
          ThemeColors.warningColor
        },
      )
    }

    Spacer(modifier = Modifier.height(10.dp))

    // Fixed at six digits. The field's second callback argument is ignored, and only the entered
    // text is forwarded to onOtpChange, which is the view model's updateOtp.
    OtpEditText(
      otpText = uiState.otp,
      onOtpChange = { otp, _ -> onOtpChange(otp) },
      numOfDigits = 6,
    )

    Spacer(modifier = Modifier.height(8.dp))

    STextView.renderText(
      text = "One-time code — expires without a resend option.",
      style = MaterialTheme.typography.labelSmall,
      color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
    )
  }
}

@Composable
private fun ConfirmButton(uiState: EsewaConfirmState, onClick: () -> Unit) {
  // Replaces primary with ThemeColors.primaryColor and onPrimary with white for the content inside
  // this block only, leaving the rest of the screen's theme unchanged.
  MaterialTheme(
    colorScheme = MaterialTheme.colorScheme.copy(
      primary = ThemeColors.primaryColor,
      onPrimary = Color.White,
    ),
  ) {
    // The label follows showOtp, so the button reads "Verify and Confirm" exactly when the OTP
    // card is visible.
    val confirmButtonText = when {
      uiState.showOtp -> "Verify and Confirm"
      else            -> "Confirm Payment"
    }

    // While isLoading is set, the button shows its loading state and is disabled, so a
    // confirmation in flight cannot be started again by further taps. Modifiers apply in order:
    // side padding, the navigation bar inset, a 14dp bottom gap, then a fixed 50dp height for the
    // button itself.
    SButton(
      text = confirmButtonText,
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp)
        .navigationBarsPadding()
        .padding(bottom = 14.dp)
        .height(50.dp),
      isLoading = uiState.isLoading,
      isEnabled = !uiState.isLoading,
      onClick = onClick,
    )
  }
}
