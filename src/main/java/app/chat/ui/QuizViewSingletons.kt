/*
 * Provides one shared leaderboard button body, created once and placed left to right by the
 * caller's RowScope.
 */
package app.chat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icons.AppIcons

object QuizViewSingletons {
    /**
     * A 16dp trophy icon, a 6dp gap, then the label. The icon has no content description because
     * the text beside it names the action.
     */
    val leaderboardLambda: @Composable RowScope.() -> Unit = {
        Icon(AppIcons.vector("trophy"), contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text("Leaderboard", style = MaterialTheme.typography.labelLarge)
    }
}
