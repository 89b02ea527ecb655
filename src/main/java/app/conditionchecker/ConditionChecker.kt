/*
 * Renders a vertical list of conditions, one row per entry, each an icon beside the condition's
 * label text. Whether a condition is met chooses both the icon painter and the colour that the
 * icon and label share. Unmet entries use their colour at 70% alpha, so they look dimmed next to
 * met ones. An empty list gives an empty column.
 */
package app.conditionchecker

import P.D
import O.i
import app.conditions.Condition
import com.selvario.components.text.AppText
import app.icons.SIconView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ConditionChecker(conditions: List<Condition> = emptyList()) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Rows follow list order, and duplicate entries each get their own row, since nothing here
        // filters or keys them.
        conditions.forEach { condition ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SIconView(
                    painter =
                        if (condition.isMet) {
                            // The met and unmet cases use different painters, so the state shows
                            // in the icon's shape as well as its colour.
                            D.a(K.a.d_2.a)
                        } else {
                            i.a(K.a.c.a)
                        },
                    modifier = Modifier.align(Alignment.CenterVertically),
                    tint =
                        if (condition.isMet) {
                            app.theme.AppThemeColors.of(
                                MaterialTheme,
                            ).a()
                        } else {
                            // The unmet tint keeps the base colour at 70% opacity rather than
                            // picking a separate colour.
                            app.theme.AppThemeColors.of(
                                MaterialTheme,
                            ).o().copy(alpha = 0.7f)
                        },
                )
                // The label colour repeats the icon tint rule exactly, so a row's icon and text
                // always change state together.
                AppText(
                    text = condition.label.text,
                    style = MaterialTheme.typography.o(),
                    color =
                        if (condition.isMet) {
                            app.theme.AppThemeColors.of(MaterialTheme).a()
                        } else {
                            app.theme.AppThemeColors
                                .of(MaterialTheme)
                                .o()
                                .copy(
                                    alpha = 0.7f,
                                )
                        },
                )
            }
        }
    }
}
