/*
 * Renders one enrollment card per grid index. The card's click action depends on the item's
 * enrollment flag. The card's modifier animates its fade-in, movement and fade-out within the
 * grid.
 */
package app.library

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.selvario.models.EnrollmentItem
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.layout.fillMaxWidth

class LazyGridItemContent(
    private val items: List<EnrollmentItem>,
    private val onEnroll: (String, String) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        contentResId: Int
    ) {
        val item = items[contentResId]
        // Only an explicit false opens the prompt. True or null falls through to the else branch,
        // where nothing happens unless content and its templateName are both non-null.
        val action: () -> Unit = {
            if (item.isEnrolled == false) {
                EnrollmentPrompt.show(item.content?.message)
            } else {
                item.content?.templateName?.let { templateName ->
                    onEnroll(templateName, item.id)
                }
            }
        }

        showEnrollmentCard(
            item = item,
            onClick = action,
            modifier = with(scope) {
                // Both fades last 200 ms with no delay. Placement uses a spring with damping ratio
                // 1, which settles without overshoot, at stiffness 1500.
                Modifier.fillMaxWidth().animateItem(
                    fadeInSpec = tween(200, 0, FastOutSlowInEasing),
                    placementSpec = spring(1.0f, 1500.0f),
                    fadeOutSpec = tween(200, 0, FastOutSlowInEasing)
                )
            }
        )
    }
}
