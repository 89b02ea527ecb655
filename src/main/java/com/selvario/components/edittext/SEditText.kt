/*
 * Renders a single-line text field with an optional label above it, a placeholder, a fixed prefix
 * and a trailing slot that holds either a password visibility toggle or a caller-supplied icon.
 * The caller owns the text. The field shows whatever `value` is passed in, and edits reach the
 * caller only through `onValueChange`, so nothing changes on screen until the caller passes a new
 * value back. Two pieces of local state shape the look: focus drives the border colour and the
 * toggle flag decides whether password text is masked. `EditTextField` and `RenderSEditText` only
 * rename parameters and forward them to `SEditText`.
 */
package com.selvario.components.edittext

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.selvario.components.text.AppText
import dimens.FieldMaxWidth
import icons.PasswordToggleIcon

/**
 * `trailingIcon` and `onTrailingIconClicked` are ignored when `keyboard` is
 * `KeyboardType.Password`, because the password toggle takes the trailing slot. `testTag` defaults
 * to an empty tag.
 */
@Composable
fun SEditText(
    modifier:            Modifier           = Modifier,
    value:               String             = "",
    label:               String             = "",
    testTag:             String             = "",
    placeholder:         String?            = null,
    isEnabled:           Boolean            = true,
    keyboard:            KeyboardType       = KeyboardType.Text,
    onValueChange:       (String) -> Unit   = {},
    trailingIcon:        (@Composable () -> Unit)? = null,
    onTrailingIconClicked: () -> Unit      = {},
    maxLength:           Int                = 60,
    preText:             String             = "",
    imeAction:           ImeAction          = ImeAction.Next,
) {
    val focusRequester = remember { FocusRequester() }
    // Plain `remember`, so this resets to false if the composable leaves and re-enters
    // composition. The `onFocusChanged` modifier below is its only writer.
    var isFocused by remember { mutableStateOf(false) }
    // Saved across configuration changes so a revealed password stays revealed after rotation.
    // True means the password is shown as plain text.
    var isIconActive by rememberSaveable { mutableStateOf(false) }
    val isPassword = keyboard == KeyboardType.Password
    // Drives only the end padding of the text box. The trailing 44dp box supplies its own spacing
    // on that side.
    val hasTrailing = isPassword || trailingIcon != null

    // Focus is checked first, so a focused field gets the `onBackground` border even when
    // disabled. An unfocused disabled field gets `outlineVariant` at 10% alpha, and any other
    // field gets full `outlineVariant`.
    val color = when {
        isFocused  -> MaterialTheme.colorScheme.onBackground
        !isEnabled -> MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.1f)
        else       -> MaterialTheme.colorScheme.outlineVariant
    }
    val borderModifier = Modifier.border(1.dp, color, RoundedCornerShape(6.dp))
    val textStyle = MaterialTheme.typography.labelMedium.copy(
        color = MaterialTheme.colorScheme.onBackground,
    )
    // Keyed on both inputs so the options object is rebuilt only when the keyboard type or IME
    // action changes.
    val keyboardOptions = remember(keyboard, imeAction) {
        KeyboardOptions.Default.copy(keyboardType = keyboard, imeAction = imeAction)
    }
    // Masking happens only for the password keyboard with the toggle off. Every other keyboard
    // type always shows plain text.
    val visualTransformation =
        if (isPassword && !isIconActive) PasswordVisualTransformation() else VisualTransformation.None
    // The fill behind the text is fainter when disabled, for example 5% instead of 13% of
    // `outlineVariant`.
    val backgroundAlpha = if (isEnabled) 0.13f else 0.05f

    Column(
        modifier            = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // An empty label draws nothing, so the 12dp column spacing is not added above the field.
        if (label.isNotEmpty()) {
            AppText(
                text  = label,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        // `widthIn(max)` before `fillMaxWidth` makes the field fill the parent but never exceed
        // `FieldMaxWidth`. The 44dp minimum height matches the trailing icon box.
        val textFieldModifier = Modifier
            .widthIn(max = FieldMaxWidth)
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .testTag(testTag)
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused = it.isFocused }
            .then(borderModifier)

        // An over-long edit is dropped whole, not truncated. With `maxLength` 60 and 60 characters
        // present, typing one more gives 61, so the caller is not notified and the old text stays.
        // A paste that would pass the limit is likewise discarded entirely.
        BasicTextField(
            value                = value,
            onValueChange        = { if (it.length <= maxLength) onValueChange(it) },
            modifier             = textFieldModifier,
            enabled              = isEnabled,
            textStyle            = textStyle,
            keyboardOptions      = keyboardOptions,
            singleLine           = true,
            visualTransformation = visualTransformation,
            cursorBrush          = SolidColor(MaterialTheme.colorScheme.onBackground),
            decorationBox        = { innerTextField ->
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = backgroundAlpha))
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment     = Alignment.CenterVertically,
                ) {
                    // Weight 1f gives this box all width left over after the optional 44dp
                    // trailing box.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(
                                start  = 16.dp,
                                top    = 8.dp,
                                end    = if (hasTrailing) 0.dp else 16.dp,
                                bottom = 8.dp,
                            ),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // `Box` stacks its children, so this placeholder row lies under the real
                        // input row below. The cursor therefore stays visible while the
                        // placeholder shows. It appears only when the value is empty and a
                        // non-empty placeholder exists.
                        if (value.isEmpty() && !placeholder.isNullOrEmpty()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Transparent prefix keeps the placeholder aligned with the typed text.
                                if (preText.isNotEmpty()) {
                                    AppText(
                                        text  = preText,
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0f),
                                    )
                                }
                                AppText(
                                    text  = placeholder,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.outline,
                                )
                            }
                        }
                        // The prefix is drawn beside the input at 60% alpha and is never part of
                        // `value`, so the caller receives only what the user typed.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            if (preText.isNotEmpty()) {
                                AppText(
                                    text  = preText,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                                )
                            }
                            innerTextField()
                        }
                    }

                    // The password check comes first, so a password field shows the toggle even if
                    // a `trailingIcon` was passed.
                    if (isPassword) {
                        // Flips only local state; no callback tells the caller that the visibility
                        // changed.
                        Box(
                            modifier         = Modifier
                                .size(44.dp)
                                .clickable { isIconActive = !isIconActive },
                            contentAlignment = Alignment.Center,
                        ) {
                            PasswordToggleIcon(isIconActive)
                        }
                    } else if (trailingIcon != null) {
                        // Clicks anywhere in the 44dp box call `onTrailingIconClicked`, not just
                        // clicks on the icon itself.
                        Box(
                            modifier         = Modifier
                                .size(44.dp)
                                .clickable { onTrailingIconClicked() },
                            contentAlignment = Alignment.Center,
                        ) {
                            trailingIcon()
                        }
                    }
                }
            },
        )
    }
}

/**
 * The names the login and forgot-password forms call SEditText by: the text as valueText or value,
 * the placeholder as hint, the keyboard as inputType and the fixed prefix as defaultText or
 * prefixText.
 */
@Composable
fun EditTextField(
    valueText: String = "",
    hint: String? = null,
    inputType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    defaultText: String = "",
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit = {},
) = SEditText(
    modifier = modifier, value = valueText, placeholder = hint, keyboard = inputType,
    onValueChange = onValueChange, preText = defaultText, imeAction = imeAction
)

/**
 * Neither wrapper passes `label`, `isEnabled`, `testTag` or `maxLength`. Fields built through them
 * therefore have no label, stay enabled and keep the 60-character limit.
 */
@Composable
fun RenderSEditText(
    value: String = "",
    onValueChange: (String) -> Unit = {},
    hint: String? = null,
    imeAction: ImeAction = ImeAction.Next,
    inputType: KeyboardType = KeyboardType.Text,
    prefixText: String = "",
    modifier: Modifier = Modifier,
) = SEditText(
    modifier = modifier, value = value, placeholder = hint, keyboard = inputType,
    onValueChange = onValueChange, preText = prefixText, imeAction = imeAction
)
