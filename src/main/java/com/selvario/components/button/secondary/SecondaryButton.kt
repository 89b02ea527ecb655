/*
 * Draws an outlined button with a transparent fill that shows a spinner in place of its label
 * while loading, plus a wrapper that merges several spellings of the same flags into one call.
 * SecondaryButton resolves its parameters through chained defaults and forwards them to
 * SSecondaryButton. There, loading also disables the button and fades its border. Each click
 * clears focus before running the caller's action.
 */
package com.selvario.components.button.secondary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.style.SizeTokens
import app.style.extendedColors
import com.selvario.components.text.STextView

/**
 * Secondary button that shows a progress indicator while loading.
 */
@Composable
fun SSecondaryButton(
    text: String,
    testTag: String = "",
    modifier: Modifier = Modifier
        .defaultMinSize(minHeight = SizeTokens.minTouchTarget)
        .fillMaxWidth()
        .height(48.dp)
        .testTag(testTag),
    infoText: String? = null,
    isLoading: Boolean = false,
    isEnabled: Boolean = true,
    onClick: () -> Unit
) {
    // Read here so the click wrapper can drop the current focus, for example from a text field,
    // before the action runs.
    val focusManager = LocalFocusManager.current

    // Transparent container; content colors come from the extended theme palette
    val colors = ButtonDefaults.buttonColors().copy(
        containerColor = Color.Transparent,
        contentColor = MaterialTheme.extendedColors.secondaryButtonContent,
        disabledContainerColor = Color.Transparent,
        disabledContentColor = MaterialTheme.extendedColors.secondaryButtonContent.copy(alpha = 0.38f)
    )

    // Border fades out while the button is disabled or loading
    val borderColor = if (isEnabled && !isLoading) {
        MaterialTheme.extendedColors.secondaryButtonBorder
    } else {
        // Disabled or loading drops the border to 10% alpha, fainter than the 38% used for
        // disabled content.
        MaterialTheme.extendedColors.secondaryButtonBorder.copy(alpha = 0.1f)
    }

    // Clicks are blocked when either flag says so: isEnabled = true with isLoading = true still
    // yields enabled = false.
    Button(
        onClick = remember(focusManager, onClick) {
            {
                // The wrapper is remembered per focusManager/onClick pair, so a new lambda is
                // built only when one of them changes.
                focusManager.clearFocus()
                onClick()
            }
        },
        modifier = modifier,
        enabled = isEnabled && !isLoading,
        shape = RoundedCornerShape(12.dp),
        colors = colors,
        border = BorderStroke(1.dp, borderColor),
        contentPadding = PaddingValues(16.dp, 4.dp)
    ) {
        // With only 4 dp of vertical padding, the 24 dp spinner fits inside the default 48 dp
        // height.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.extendedColors.progressIndicator,
                trackColor = MaterialTheme.extendedColors.progressIndicator.copy(alpha = 0.2f)
            )
        } else {
            STextView(text = text)
        }
    }
}

/**
 * The name most screens call. Callers spell the flags several ways (enabled, isDisabled,
 * showLoading, loading, label); each maps onto SSecondaryButton. Without a modifier the
 * SSecondaryButton default (full width, 48 dp, test tag) applies.
 */
@Composable
fun SecondaryButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier? = null,
    testTag: String = "",
    isLoading: Boolean = false,
    isEnabled: Boolean = true,
    enabled: Boolean = isEnabled,
    showLoading: Boolean = isLoading,
    loading: Boolean = showLoading,
    label: String = text,
    isDisabled: Boolean = !enabled,
    contentDescription: String? = null,
    infoText: String? = null,
) {
    // When a modifier is given, testTag is still passed but is applied only inside
    // SSecondaryButton's default modifier, so the caller's modifier must carry any tag itself.
    if (modifier == null) {
        // Defaults chain, so isEnabled = false gives enabled = false, then isDisabled = true, then
        // isEnabled = false here; an explicit isDisabled overrides both.
        SSecondaryButton(
            text = label, testTag = testTag, infoText = infoText, isLoading = loading,
            isEnabled = !isDisabled, onClick = onClick
        )
    } else {
        SSecondaryButton(
            text = label, testTag = testTag, modifier = modifier, infoText = infoText,
            isLoading = loading, isEnabled = !isDisabled, onClick = onClick
        )
    }
}
