/*
 * Shows a splash screen while the view model loads merchant details, then passes the parameters of
 * the navigation event to goLoginScreen. The screen reads uiState to show loading and error
 * states, and in a separate step it collects one-off events from viewModel.events. While loading,
 * a progress bar is shown. Once loading ends with an error, a retry button calls fetchMerchantInfo
 * again and an error dialog appears. The logo pulses only while there is no error.
 */
package app.esewa.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.ErrorDialog
import app.esewa.viewmodel.EsewaViewModel
import app.events.UiEvent
import app.topbar.BackTopBar
import androidx.compose.material3.LinearProgressIndicator
import com.selvario.components.button.SButton
import com.selvario.components.text.STextView
import org.koin.compose.viewmodel.koinViewModel

// ── Palette ───────────────────────────────────────────────────────────────
private val brandGreen      = Color(0xFF60BB46)
/**
 * These background tints form the first and last gradient stops, and isSystemInDarkTheme chooses
 * between them.
 */
private val lightBackground = Color(0xFFE8F5E3)
private val darkGreen       = Color(0xFF4A9A35)
private val darkBackground  = Color(0xFF16241A)

// ── Entry point ───────────────────────────────────────────────────────────

@Composable
fun EsewaSplashScreen(
    viewModel:       EsewaViewModel = koinViewModel(),
    goLoginScreen:   (
        merchantAuthToken: String,
        amount:            String,
        productName:       String,
        productId:         String,
        callbackUrl:       String,
        environment:       String,
        thumbnailUrl:      String
    ) -> Unit = { _, _, _, _, _, _, _ -> },
    goSystemBack: () -> Unit = {},
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so the
    // screen shows the latest value when it becomes visible again.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val isDark    = isSystemInDarkTheme()

    // Keying on Unit launches the collector once when the screen enters composition, not again on
    // each recomposition, and cancels it when the screen leaves; every event except
    // NavigateToLogin is ignored.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is UiEvent.NavigateToLogin -> {
                    // Missing keys fall back to defaults: empty strings, "0" for amount and "test"
                    // for environment. For example, a map holding only amount "100" calls
                    // goLoginScreen("", "100", "", "", "", "test", ""). All seven parameters are
                    // Strings, so swapping two arguments still compiles; the order must match the
                    // lambda's signature.
                    val m = event.params
                    goLoginScreen(
                        m["merchantAuthToken"] ?: "",
                        m["amount"] ?: "0",
                        m["productName"] ?: "",
                        m["productId"] ?: "",
                        m["callbackUrl"] ?: "",
                        m["environment"] ?: "test",
                        m["thumbnailUrl"] ?: "",
                    )
                }
                else -> Unit
            }
        }
    }

    // Subtle pulse on the logo ring
    val infiniteTransition = rememberInfiniteTransition(label = "splash")
    // Each leg between 0.88 and 1.06 takes 1200 ms, and Reverse plays it back the other way, so a
    // full pulse takes 2400 ms with no jump.
    val scale by infiniteTransition.animateFloat(
        initialValue  = 0.88f,
        targetValue   = 1.06f,
        label         = "pulse",
        animationSpec = infiniteRepeatable(
            animation  = tween(1_200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
    )

    // This flag freezes the logo scale at 1f and, together with isLoading, decides whether the
    // retry block is shown.
    val hasError   = uiState.error != null
    // The gradient runs from the tint to the theme background and ends on the tint at 40% alpha.
    val background = if (isDark) darkBackground else lightBackground

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        background,
                        MaterialTheme.colorScheme.background,
                        background.copy(alpha = 0.4f),
                    )
                )
            ),
    ) {
        // With zero spacing, all vertical gaps come only from the explicit Spacers below.
        Column(
            modifier             = Modifier.align(Alignment.Center),
            verticalArrangement  = Arrangement.spacedBy(0.dp),
            horizontalAlignment  = Alignment.CenterHorizontally,
        ) {
            // ── Logo ring ─────────────────────────────────────────────────
            Surface(
                modifier        = Modifier.size(112.dp).scale(if (hasError) 1f else scale),
                shape           = CircleShape,
                color           = Color.White,
                shadowElevation = 4.dp,
            ) {
                // This centers the brand label inside the 112 dp white circle.
                Box(contentAlignment = Alignment.Center) {
                    STextView(
                        text  = "eSewa",
                        style = MaterialTheme.typography.titleLarge,
                        color = brandGreen,
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // ── App name ──────────────────────────────────────────────────
            STextView(
                text  = "eSewa",
                style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onBackground,
            )

            Spacer(Modifier.height(12.dp))

            // ── Status area ───────────────────────────────────────────────
            if (uiState.isLoading) {
                STextView(
                    text  = "Connecting to eSewa...",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                )
                Spacer(Modifier.height(12.dp))
                // The bar is a fixed 160 by 3 dp strip, and the clip rounds its ends.
                LinearProgressIndicator(
                    modifier = Modifier
                        .width(160.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp)),
                    color            = brandGreen,
                    trackColor       = brandGreen.copy(alpha = 0.15f),
                )
            }

            // ── Error state with retry ────────────────────────────────────
            if (hasError && !uiState.isLoading) {
                // This block shows only after loading has finished, so if error and isLoading are
                // both set, only the loading indicator appears.
                STextView(
                    text  = "Connection failed",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.height(16.dp))
                // A local theme override makes SButton use brand green as its primary colour
                // without changing the rest of the screen.
                MaterialTheme(
                    colorScheme = MaterialTheme.colorScheme.copy(
                        primary   = brandGreen,
                        onPrimary = Color.White,
                    ),
                ) {
                    // Retrying reuses the same loading call, so the isLoading and error values it
                    // sets decide which status block appears next.
                    SButton(
                        text     = "Try Again",
                        onClick  = viewModel::fetchMerchantInfo,
                        modifier = Modifier.widthIn(min = 160.dp),
                    )
                }
            }
        }

        // ── Top bar with back navigation on a transparent surface ────────
        MaterialTheme(
            colorScheme = MaterialTheme.colorScheme.copy(surface = Color.Transparent),
        ) {
            // The toolbar is declared after the Column inside the Box, so it draws on top, and its
            // transparent surface lets the gradient show through.
            BackTopBar(
                title  = "",
                onBack = goSystemBack,
            )
        }
    }

    // ── Error dialog ──────────────────────────────────────────────────────
    uiState.error.let { error ->
        if (error != null) {
            // Both this dialog and the inline retry block read uiState.error, so the error is
            // reported in both places at once, and whatever clearError does to that value affects
            // both.
            ErrorDialog(
                errorData = error,
                onDismiss = viewModel::clearError,
            )
        }
    }
}
