package ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import fI.CenterAlignedAppBar

/** A centred top bar with a back button and trailing [actions]. */
@Composable
fun TopBarActions(
    title: String,
    actions: @Composable RowScope.() -> Unit = {},
    onBack: () -> Unit,
) {
    CenterAlignedAppBar(title = title, onBack = onBack, actions = actions)
}
