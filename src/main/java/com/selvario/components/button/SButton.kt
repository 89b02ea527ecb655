/*
 * Draws a full-width Material 3 button that shows either a text label or a small progress spinner.
 * A click first clears focus and then calls the caller's handler. The button is disabled whenever
 * it is loading or not enabled.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.progress.CircularProgressIndicator
import app.theme.Dimens
import app.theme.appColors
import com.selvario.components.text.STextView

/**
 * The default modifier applies the minimum height, full width, 48 dp height and test tag; passing
 * any other modifier replaces all of them, including the tag.
 */
@Composable
internal fun SButton(
    text: String,
    testTag: String = "",
    modifier: Modifier = Modifier
        .defaultMinSize(
            minHeight = Dimens.dimen6
        ).fillMaxWidth()
        .height(48.dp)
        .testTag(testTag),
    isLoading: Boolean = false,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Read during composition because it is a composition local; clearing it on click takes focus
    // away from any focused field before onClick runs.
    val focusManager = LocalFocusManager.current

    // Enabled is isEnabled && !isLoading, so isEnabled=true with isLoading=true still gives a
    // disabled button that ignores taps until loading ends.
    Button(
        onClick = {
            focusManager.clearFocus()
            onClick()
        },
        modifier = modifier,
        enabled = isEnabled && !isLoading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.appColors.primary,
            contentColor = MaterialTheme.appColors.onPrimary,
            disabledContainerColor = MaterialTheme.appColors.onSurface.copy(alpha = 0.1f),
            disabledContentColor = MaterialTheme.appColors.onSurfaceVariant.copy(alpha = 0.38f)
        ),
        contentPadding = PaddingValues(
            horizontal = 8.dp, vertical = 4.dp
        ),
    ) {
        if (!isLoading) {
            STextView(text = text)
        } else {
            // While loading, the button is disabled, so this primary-coloured spinner sits on the
            // faint disabled container colour.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.appColors.primary,
                trackColor = MaterialTheme.appColors.primary.copy(alpha = 0.2f)
            )
        }
    }
}

/**
 * The name the screens call for the primary button (SButton). `loading` and `label` are the other
 * spellings callers use for isLoading and text.
 */
@Composable
fun AppButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier? = null,
    testTag: String = "",
    isLoading: Boolean = false,
    loading: Boolean = isLoading,
    enabled: Boolean = true,
    label: String = text,
) {
    if (modifier == null) {
        SButton(text = label, testTag = testTag, isLoading = loading, isEnabled = enabled, onClick = onClick)
    } else {
        SButton(text = label, testTag = testTag, modifier = modifier, isLoading = loading, isEnabled = enabled, onClick = onClick)
    }
}
