/*
 * Wraps the Material icon buttons so that callers pass only an icon, an optional description and a
 * click handler. The rounded variant adds an outline that can be switched off.
 */
package com.selvario.components.button

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun SIconButton(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        // A null contentDescription leaves the icon without a spoken label for accessibility
        // services.
        Icon(
            icon,
            contentDescription,
        )
    }
}

@Composable
fun SRoundedIconButton(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    // Only used to pick the default border style
    enabled: Boolean = true,
    contentDescription: String? = null,
    shouldShowBorder: Boolean = true,
    border: BorderStroke? = IconButtonDefaults.outlinedIconButtonBorder(enabled),
    onClick: () -> Unit,
) {
    // With shouldShowBorder false, null replaces the border, so even a caller-supplied border is
    // dropped.
    OutlinedIconButton(
        onClick = onClick,
        modifier,
        border = if (shouldShowBorder) border else null,
    ) {
        Icon(
            icon,
            contentDescription,
        )
    }
}
