/*
 * Draws one lazy-list row by taking the category at index p2 and showing it with
 * CategoryComponent. The component's modifier is the sized modifier wrapped in sClickable, so a
 * tap runs CategoryClickHandler.
 */
package app.dashboard.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.models.CategoryData
import components.home.CategoryComponent
import components.modifiers.sClickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width

class CategoryItemContent(
    private val items: List<CategoryData>,
    private val onClick: (String, String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
    ) {
        val data = items[p2]
        val categoryModifier = Modifier.height(120.dp).width(150.dp)
        // remember is keyed on data and onClick, so the same handler survives recompositions and
        // is rebuilt only when either changes.
        val handler = remember(data, onClick) { CategoryClickHandler(data, onClick) }
        CategoryComponent(
            category = data,
            modifier = categoryModifier.sClickable(onClick = handler),
        )
    }
}
