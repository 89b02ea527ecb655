/*
 * Renders the enrollment card for one grid index, taking the item from the list by its position.
 * The click handler is remembered per item and callback. It fires only when the item has a content
 * id, and then passes that id and the item id. Cards fade in and out over 200 ms, and placement
 * moves use a spring with damping ratio 1 and stiffness 1500.
 */
package library

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.selvario.models.EnrollmentItem
import f.G
import o.aI

class GridItemContent(
    private val items: List<EnrollmentItem>,
    private val onEnrollmentClick: (String, String) -> Unit,
) {
    @Composable
    fun content(itemScope: LazyGridItemScope, i: Int) {
        // i must be a valid index into items, or this throws.
        val item = items[i]
        val onClick = remember(item, onEnrollmentClick) { {
            val container = item.content?.id
            if (container != null) {
                onEnrollmentClick(container, item.id)
            }
        }
        }
        EnrollmentCard(
            enrollmentItem = item,
            onClick = onClick,
            modifier = with(itemScope) {
                aI.a(Modifier, 1.0f)
                    .animateItem(
                        fadeInSpec = tween(200, 0, easing = G.a()),
                        fadeOutSpec = tween(200, 0, easing = G.a()),
                        placementSpec = spring(1.0f, 1500.0f),
                    )
            },
        )
    }
}
