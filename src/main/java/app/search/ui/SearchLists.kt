package app.search.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.desktop.DesktopVerticalScrollbar

/**
 * The search page's lists: a LazyColumn with the desktop scrollbar at its right edge.
 * Stands in for app.desktop.DesktopLists (called by the screen, missing from the tree; app/desktop
 * belongs to another area): when that lands, this file goes and SearchScreenKt imports it again.
 */
internal object DesktopLists {

    @Composable
    fun lazyColumn(
        modifier: Modifier = Modifier,
        state: LazyListState = rememberLazyListState(),
        paddingValues: PaddingValues = PaddingValues(),
        verticalArrangement: Arrangement.Vertical = Arrangement.Top,
        content: LazyListScope.() -> Unit,
    ) {
        Box(modifier = modifier) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = state,
                contentPadding = paddingValues,
                verticalArrangement = verticalArrangement,
                content = content,
            )
            DesktopVerticalScrollbar(state = state, modifier = Modifier.align(Alignment.CenterEnd))
        }
    }
}
