/*
 * Every bar here resolves its back callback through chained defaults: goSystemBack falls back to
 * onBackClick, which falls back to onBack, so the most specific one given wins and only it reaches
 * the bar. Color.Unspecified keeps the default bar colours; any other colour replaces only the
 * container colour.
 */
package topbar

import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.components.titlebar.appbar.SCenterAlignedAppBar

// Top bars by the names screens import; AppTopBar is SCenterAlignedAppBar with the back callback
// under the caller's name (onBack, onBackClick or goSystemBack) and an optional bar colour.

@Composable
fun AppTopBar(
    title: String = "",
    onBack: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = onBack,
    goSystemBack: (() -> Unit)? = onBackClick,
    containerColor: Color = Color.Unspecified,
) = SCenterAlignedAppBar(
    title = title,
    colors = if (containerColor == Color.Unspecified) TopAppBarDefaults.centerAlignedTopAppBarColors()
    else TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = containerColor),
    onBackClicked = goSystemBack,
)

/**
 * Forwards only goSystemBack, since the defaults have already folded onBack and onBackClick into
 * it.
 */
@Composable
fun TopBar(
    title: String = "",
    onBack: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = onBack,
    goSystemBack: (() -> Unit)? = onBackClick,
    containerColor: Color = Color.Unspecified,
) = topbar.AppTopBar(title, goSystemBack = goSystemBack, containerColor = containerColor)

/**
 * Forwards exactly as TopBar does.
 */
@Composable
fun ScreenTopBar(
    title: String = "",
    onBack: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = onBack,
    goSystemBack: (() -> Unit)? = onBackClick,
    containerColor: Color = Color.Unspecified,
) = topbar.AppTopBar(title, goSystemBack = goSystemBack, containerColor = containerColor)
