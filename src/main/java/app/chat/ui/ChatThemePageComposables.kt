/*
 * Holds fixed composable lambdas for the chat theme settings page: titles, a hint, icons and a
 * button label, each stored as a val so a caller can hand the same instance to a slot parameter
 * instead of writing the content inline. None of them takes parameters or reads state, and all
 * text is hard-coded English. Every icon here passes a null contentDescription, so screen readers
 * skip it and the text beside it must carry the meaning.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// Composable lambdas used by the chat theme page.
internal object ChatThemePageComposables {
    /**
     * Plain Text with no style set, so it takes the text style of whichever slot hosts it.
     */
    internal val wallpaperTitle: @Composable () -> Unit = {
        androidx.compose.material3.Text("Wallpaper")
    }

    internal val wallpaperIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            Icons.Filled.Wallpaper,
            contentDescription = null,
        )
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, so it keeps pointing toward the
     * trailing edge.
     */
    internal val wallpaperTrailingIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
        )
    }

    internal val groupThemeTitle: @Composable () -> Unit = {
        androidx.compose.material3.Text("Set for everyone in this group")
    }

    /**
     * The hint says a group theme yields to each member's own choice; this lambda only shows the
     * words and enforces none of it.
     */
    internal val groupThemeHint: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            "Members see this theme unless they chose their own. Your wallpaper and chat colour stay yours."
        )
    }

    internal val groupThemeIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            Icons.Filled.Group,
            contentDescription = null,
        )
    }

    /**
     * The RowScope receiver fits a Button's content slot, which is a RowScope lambda, and it
     * cannot be passed where a plain composable is expected.
     */
    internal val resetButtonLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text("Reset")
    }

    /**
     * The receiver type AnimatedVisibilityScope limits this lambda to callers that provide that scope.
     */
    internal val themeCardPreview: @Composable AnimatedVisibilityScope.() -> Unit = {
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .size(20.dp)
                .background(
                    color = MaterialTheme.colorScheme.primary,
                    shape = CircleShape,
                ),
            contentAlignment = androidx.compose.ui.Alignment.Center,
        ) {
            // A 14dp icon inside the 20dp box leaves 6dp of coloured background around it. The
            // tint comes from onPrimary and the fill from primary.
            androidx.compose.material3.Icon(
                Icons.Filled.Check,
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(14.dp),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}
