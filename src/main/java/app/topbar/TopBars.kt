/*
 * Four interchangeable top bars that differ only in name. Their back callbacks chain by default:
 * goSystemBack takes onBackClick, which takes onBack, so whichever one the caller names reaches
 * the bar. When more than one is named, goSystemBack beats onBackClick, which beats onBack. For
 * example, onBack = f alone passes f, while onBack = f with onBackClick = g passes g.
 */
package app.topbar

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Top bars by the names screens import; each is topbar.AppTopBar (SCenterAlignedAppBar) with the
// back callback under the caller's name (onBack, onBackClick or goSystemBack) and a bar colour.

@Composable
fun AppTopBar(
    title: String = "",
    onBack: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = onBack,
    goSystemBack: (() -> Unit)? = onBackClick,
    containerColor: Color = Color.Unspecified,
) = topbar.AppTopBar(title, goSystemBack = goSystemBack, containerColor = containerColor)

/**
 * Same parameters, defaults and back-callback chaining as AppTopBar above.
 */
@Composable
fun TopBar(
    title: String = "",
    onBack: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = onBack,
    goSystemBack: (() -> Unit)? = onBackClick,
    containerColor: Color = Color.Unspecified,
) = topbar.AppTopBar(title, goSystemBack = goSystemBack, containerColor = containerColor)

@Composable
fun BackTopBar(
    title: String = "",
    onBack: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = onBack,
    goSystemBack: (() -> Unit)? = onBackClick,
    containerColor: Color = Color.Unspecified,
) = topbar.AppTopBar(title, goSystemBack = goSystemBack, containerColor = containerColor)

/**
 * Same parameters, defaults and back-callback chaining as AppTopBar above.
 */
@Composable
fun HeaderBar(
    title: String = "",
    onBack: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = onBack,
    goSystemBack: (() -> Unit)? = onBackClick,
    containerColor: Color = Color.Unspecified,
) = topbar.AppTopBar(title, goSystemBack = goSystemBack, containerColor = containerColor)
