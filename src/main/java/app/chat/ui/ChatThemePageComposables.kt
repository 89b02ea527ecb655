package app.chat.ui

import P.E
import P.al_2
import P.cc
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// Composable lambdas used by the chat theme page.
internal object ChatThemePageComposables {
    /**
     * Each lambda is created once as a property of this object, so every caller shares the same
     * instance.
     */
    internal val wallpaperTitle: @Composable () -> Unit = {
        androidx.compose.material3.Text("Wallpaper")
    }

    /**
     * A null content description makes screen readers skip this icon.
     */
    internal val wallpaperIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            cc.a(K.a.d_2.a),
            contentDescription = null,
        )
    }

    internal val wallpaperTrailingIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            M.i.a(K.a.a_2.b.a),
            contentDescription = null,
        )
    }

    internal val groupThemeTitle: @Composable () -> Unit = {
        androidx.compose.material3.Text("Set for everyone in this group")
    }

    internal val groupThemeHint: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            "Members see this theme unless they chose their own. Your wallpaper and chat colour stay yours."
        )
    }

    internal val groupThemeIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            al_2.a(K.a.d_2.a),
            contentDescription = null,
        )
    }

    internal val resetButtonLabel: @Composable n.aK_2.() -> Unit = {
        androidx.compose.material3.Text("Reset")
    }

    /**
     * The receiver type d.k_2 limits this lambda to callers that provide that scope.
     */
    internal val themeCardPreview: @Composable d.k_2.() -> Unit = {
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .size(20.dp)
                .background(
                    color = MaterialTheme.colorScheme.a(),
                    shape = w.g_2.a(),
                ),
            contentAlignment = androidx.compose.ui.Alignment.Companion.e(),
        ) {
            // A 14dp icon inside the 20dp box leaves 6dp of coloured background around it. The
            // tint comes from colorScheme.b() and the fill from colorScheme.a().
            androidx.compose.material3.Icon(
                E.a(K.a.d_2.a),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(14.dp),
                tint = MaterialTheme.colorScheme.b(),
            )
        }
    }
}
