/*
 * Draws a full-width filled button that shows either its label or a small progress spinner. Each
 * click first clears the current focus, then calls the caller's handler. Colours come from the
 * theme's extended colour set, and the disabled variants are faded with alpha.
 */
package com.selvario.components.button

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.selvario.components.text.STextView
import app.style.SizeTokens
import style.getExtendedColors

/**
 * The testTag argument reaches the node only through the default modifier, so a caller who passes
 * its own modifier must add the tag there. In the default chain, height(48.dp) fixes the height
 * after the minimum touch height is set.
 */
@Composable
fun SButton(
    text: String,
    testTag: String = "",
    modifier: Modifier = Modifier
        .defaultMinSize(minHeight = SizeTokens.minTouchTarget)
        .fillMaxWidth()
        .height(48.dp)
        .testTag(testTag),
    isLoading: Boolean = false,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
) {

    val focusManager = LocalFocusManager.current

    // Loading overrides isEnabled. For example, with isEnabled true and isLoading true, enabled is
    // false, so the disabled colours apply and clicks are ignored.
    Button(
        // Drop the current focus before running the click handler
        onClick = {
            focusManager.clearFocus()
            onClick()
        },
        modifier = modifier,
        enabled = isEnabled && !isLoading,
        shape = RoundedCornerShape(12.dp),
        colors =
            ButtonDefaults.buttonColors().copy(
                containerColor = MaterialTheme.getExtendedColors().primary,
                contentColor = MaterialTheme.getExtendedColors().onPrimary,
                disabledContainerColor = MaterialTheme.getExtendedColors().disabledContainer.copy(alpha = 0.1f),
                disabledContentColor = MaterialTheme.getExtendedColors().disabledContent.copy(alpha = 0.38f),
            ),
        contentPadding =
            PaddingValues(
                horizontal = 8.dp,
                vertical = 4.dp,
            ),
    ) {
        // Only one of label or spinner is drawn, so the text is hidden while loading.
        if (!isLoading) {
            STextView.renderText(
                text = text,
            )
        } else {
            // The spinner is drawn in primary over the faded disabled container, because loading
            // always disables the button.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.getExtendedColors().primary,
                trackColor = MaterialTheme.getExtendedColors().primary.copy(alpha = 0.2f),
            )
        }
    }
}
