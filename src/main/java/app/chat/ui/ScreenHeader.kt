/*
 * Holds a screen's title, subtitle, back handler, action slot and content slot in Compose state,
 * so reassigning any of them recomposes whatever reads it. Constructor arguments only seed these
 * values.
 */
package app.chat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ScreenHeader(
    title: String,
    subtitle: String?,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    var title by mutableStateOf(title)
    var subtitle by mutableStateOf(subtitle)
    var onBack by mutableStateOf(onBack)
    var actions by mutableStateOf(actions)
    var content by mutableStateOf(content)
    /**
     * Not a constructor argument; starts false until set.
     */
    var visible by mutableStateOf(false)
}
