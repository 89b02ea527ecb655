package app.desktop

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

internal class ScrollbarHolder(
    val adapter: ScrollState,
    val reverseLayout: Boolean,
) {
    val stateFlow = mutableStateOf(Rect.Zero)
    var node: LayoutCoordinates? = null

    // True when this node is the root of the currently tracked coordinates and both are attached.
    fun isAttached(): Boolean {
        // A missing owner state or node means not attached. The identity check ensures that only
        // the holder whose node is the owner's root counts as live.
        val ownerViewState = FocusManager.state ?: return false
        val viewState = node ?: return false
        return ownerViewState.isAttached && viewState.isAttached &&
                viewState === ownerViewState.findRootCoordinates()
    }
}
