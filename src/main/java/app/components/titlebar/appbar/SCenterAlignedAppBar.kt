/*
 * Wraps Material3's CenterAlignedTopAppBar in a fixed layout. The title is drawn as titleLarge
 * text, and the bar gets horizontal spacing from SizeTokens. The caller's actions and colors pass
 * through unchanged. A back arrow appears only when a back handler is supplied.
 */
package app.components.titlebar.appbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.selvario.components.button.SIconButton
import com.selvario.components.text.STextView
import app.style.SizeTokens

/**
 * onBackClicked defaults to an empty lambda, not null. So the back arrow is shown, doing nothing,
 * unless a caller passes null explicitly.
 */
@Composable
fun SCenterAlignedAppBar(
    title: String = "",
    colors: TopAppBarColors = TopAppBarDefaults.centerAlignedTopAppBarColors(),
    actions: @Composable RowScope.() -> Unit = {},
    onBackClicked: (() -> Unit)? = { },
) {
    // The padding sits on the bar itself, so the title, navigation icon and actions are all inset
    // by spacingSmall on both sides.
    CenterAlignedTopAppBar(
        title = {
            STextView(
                text = title, style = MaterialTheme.typography.titleLarge
            )
        },
        modifier = Modifier.padding(horizontal = SizeTokens.spacingSmall),
        navigationIcon = {
            // No back button when there is no back handler.
            if (onBackClicked != null) {
                // The AutoMirrored arrow flips direction in right-to-left layouts.
                SIconButton(
                    icon = Icons.AutoMirrored.Filled.ArrowBack, onClick = onBackClicked
                )
            }
        },
        actions = actions,
        colors = colors
    )
}
