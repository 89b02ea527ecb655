/*
 * Renders a checklist with one row per condition, rows stacked 8 dp apart. Each row holds a status
 * icon and the condition's label text, 12 dp apart. Met conditions show a filled check circle and
 * a primary-coloured label. Unmet ones show an empty radio circle, and both icon and text use
 * onBackground at 70% alpha.
 */
package conditions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.conditions.Condition
import app.icon.drawIcon
import app.style.getExtendedColors
import com.selvario.components.text.renderText
import kotlin.collections.emptyList

/**
 * With the default empty list, the Column is still laid out but holds no rows.
 */
@Composable
fun ConditionChecker(conditions: List<Condition> = emptyList()) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        for (condition in conditions) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon tint and the label colour use the same isMet test, so they switch
                // together; change both if either changes.
                drawIcon(
                    imageVector = if (condition.isMet) Icons.Rounded.CheckCircle else Icons.Outlined.RadioButtonUnchecked,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    tint = if (condition.isMet) MaterialTheme.getExtendedColors().primary else MaterialTheme.getExtendedColors().onBackground.copy(alpha = 0.7f)
                )
                renderText(
                    text = condition.label.text,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (condition.isMet) MaterialTheme.getExtendedColors().primary else MaterialTheme.getExtendedColors().onBackground.copy(alpha = 0.7f)
                )
            }
        }
    }
}
