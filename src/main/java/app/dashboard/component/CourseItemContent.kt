/*
 * Draws one lazy-list row by taking the course at index p2 and rendering it as a CourseCard. It
 * passes the three chip lists of that course, a remembered CourseClickHandler, and a modifier built
 * from 274.dp. p2 must be a valid index into items.
 */
package app.dashboard.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.models.CourseData
import androidx.compose.foundation.layout.width

class CourseItemContent(
    private val items: List<CourseData>,
    private val onClick: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
    ) {
        val data = items[p2]
        val courseImage = data.topLeftChips
        val badge = data.thumbnailBottomChips
        val category = data.descriptionBottomChips
        // Keyed on data and onClick, so the handler object stays stable across recompositions and
        // is recreated only when either changes.
        val handler = remember(data, onClick) { CourseClickHandler(data, onClick) }
        val cardModifier = Modifier.width(274.dp)
        CourseCard(
            data,
            courseImage,
            badge,
            category,
            handler,
            cardModifier,
        )
    }
}
