package com.selvario.components.button

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * A button whose label is a string resource: the filled SButton when [isPrimary], else the text
 * button STextButton (the section headers' "View more").
 */
@Composable
fun StButton(text: StringResource, isPrimary: Boolean = true, onClick: () -> Unit, modifier: Modifier = Modifier) {
    if (isPrimary) {
        AppButton(text = stringResource(text), onClick = onClick, modifier = modifier)
    } else {
        STextButton(text = stringResource(text), modifier = modifier, onClick = onClick)
    }
}
