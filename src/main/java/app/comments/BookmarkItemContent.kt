/*
 * Renders one lazy-list bookmark row by looking up the item by index and passing it to
 * showChapterSheet with composer-cached callbacks and an item animation modifier.
 */
package app.comments

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.compose.ui.Modifier
import com.selvario.home.ui.videoviewer.BookmarkItemState

/** Lambda capturing [items], [isActive], [onOpen], [onReportTitle], [onReportDuration]. */
private class BookmarkItemContent(
    private val items: List<BookmarkItemState>,
    private val isActive: Boolean,
    private val onOpen: (BookmarkItemState) -> Unit,
    private val onReportTitle: (String) -> Unit,
    private val onReportDuration: (Long) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // List.get throws if index is outside items.
        val item = items[index]
        // Each callback lambda is rebuilt only when the item instance or its outer callback
        // changed, so the same lambda is reused otherwise. A null title skips onReportTitle;
        // durations become milliseconds, 90 seconds giving 90000, and a null duration gives 0.
        showChapterSheet(
            item = item,
            isActive = isActive,
            onOpen = composer.cache(composer.changed(onOpen) or composer.changedInstance(item)) { { onOpen(item) } },
            onReportTitle = composer.cache(composer.changedInstance(item) or composer.changed(onReportTitle)) { { item.item.title?.let { onReportTitle(it) } } },
            onReportDuration = composer.cache(composer.changed(onReportDuration) or composer.changedInstance(item)) { { onReportDuration(item.item.durationSeconds?.let { (it * 1000).toLong() } ?: 0L) } },
            modifier = with(itemScope) {
                // New rows fade in over 200 ms, and moved rows follow a spring with damping ratio
                // 1 and stiffness 1500, which settles without overshoot.
                Modifier.animateItem(
                    fadeInSpec = tween(200),
                    placementSpec = spring(1f, 1500f)
                )
            },
            composer,
            0,
            0
        )
    }
}
