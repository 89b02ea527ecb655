package fI

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import app.components.titlebar.appbar.SCenterAlignedAppBar

/**
 * The centered app bar the screens import from this package: SCenterAlignedAppBar with the back
 * callback under the names the callers give it (onBack, onBackPressed, onNavigationClick,
 * navigationIcon, onLeftActionClick, onMenuClick, onCancelPaymentAction). The first one passed is
 * used; with none the bar shows no back arrow.
 */
@Composable
fun CenterAlignedAppBar(
    title: String = "",
    onBack: (() -> Unit)? = null,
    onBackPressed: (() -> Unit)? = null,
    onNavigationClick: (() -> Unit)? = null,
    navigationIcon: (() -> Unit)? = null,
    onLeftActionClick: (() -> Unit)? = null,
    onMenuClick: (() -> Unit)? = null,
    onCancelPaymentAction: (() -> Unit)? = null,
    colors: TopAppBarColors = TopAppBarDefaults.centerAlignedTopAppBarColors(),
    actions: @Composable RowScope.() -> Unit = {},
) {
    val back = onBack ?: onBackPressed ?: onNavigationClick ?: navigationIcon ?: onLeftActionClick
        ?: onMenuClick ?: onCancelPaymentAction
    SCenterAlignedAppBar(title = title, colors = colors, actions = actions, onBackClicked = back)
}
