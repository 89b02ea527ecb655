/*
 * Builds the payment screen as one vertically scrolling column driven by PaymentUiState. It shows
 * an amount header when a price is present and a card for each non-manual gateway. A manual
 * payment section appears when a gateway is selected, and a security notice sits at the end. Card
 * taps report the resolved PaymentChannelType through onGatewayClicked. Manual channel taps go
 * through onManualChannelClicked, which does nothing by default.
 */
package app.payment.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.payment.PaymentUiState
import app.theme.Dimens
import com.selvario.components.text.AppText
import com.selvario.models.ManualPaymentChannel
import com.selvario.models.PaymentChannelType
import com.selvario.models.PaymentGateway
import com.selvario.models.PaymentPrice
import androidx.compose.material3.MaterialTheme

@Composable
fun PaymentContent(
    modifier: Modifier = Modifier,
    uiState: PaymentUiState,
    onGatewayClicked: (PaymentChannelType) -> Unit,
    onManualChannelClicked: (ManualPaymentChannel) -> Unit = {}
) {
    val spacing = Dimens.dimen1

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = spacing)
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        // The header is skipped entirely when price is null. Its channel list comes from all
        // gateways, manual ones included, with gateways whose channel is null dropped.
        uiState.price?.let { price ->
            val gateways = uiState.gateways.orEmpty()
            val channels = gateways.mapNotNull { it.channel }
            PaymentAmount(price = price, ways = channels)
        }

        // A gateway whose channel maps to no PaymentChannelType passes this filter, because null
        // is not MANUAL. It is then skipped when rendering below, but it still counts toward
        // visibleGateways.size.
        val visibleGateways = uiState.gateways?.filter {
            PaymentChannelType.fromChannel(it.channel) != PaymentChannelType.MANUAL
        }
        visibleGateways?.forEachIndexed { index, gateway ->
            val channel = PaymentChannelType.fromChannel(gateway.channel) ?: return@forEachIndexed
            PaymentGatewayCard(
                paymentType = channel,
                gateway = gateway,
                onClick = {
                    onGatewayClicked(channel)
                }
            )
            // The gap goes only between cards. For example, with three visible gateways, indices 0
            // and 1 get a gap after them and index 2 does not.
            if (index < visibleGateways.size - 1) {
                // Gap between gateway rows
                Spacer(modifier = Modifier.height(10.dp))
            }
        }

        // The manual section renders only when a gateway is selected. The 20dp separator is added
        // only if at least one gateway card list was produced above it.
        uiState.selectedGateway?.let { gateway ->
            if (!visibleGateways.isNullOrEmpty()) {
                Spacer(modifier = Modifier.height(20.dp))
            }
            // manualAccount is passed as the submission status and manualNote as the rejection
            // reason.
            ManualPaymentSection(
                gateway = gateway,
                submissionStatus = uiState.manualAccount,
                rejectionReason = uiState.manualNote,
                onChannelClicked = onManualChannelClicked
            )
        }

        Spacer(modifier = Modifier.height(24.dp))
        // Takes the remaining height so the notice sits at the bottom
        Box(modifier = Modifier.weight(1f)) {}
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .padding(horizontal = 16.dp, vertical = 14.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The notice text is fixed and drawn at 60 percent opacity of onSurface.
                AppText(
                    text = "Your payment is secured and encrypted",
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        letterSpacing = 0.2.sp
                    )
                )
            }
        }
        // The navigation bar inset plus 16dp keeps the notice clear of the system navigation bar.
        Spacer(
            modifier = Modifier
                .navigationBarsPadding()
                .padding(bottom = 16.dp)
        )
    }
}
