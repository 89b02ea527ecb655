/*
 * Holds fixed composable lambdas for the practice-test card: button labels as RowScope content and
 * list-item content as LazyItemScope content. Each is a stored value in an object, so every caller
 * receives the same lambda instance.
 */
package app.learn.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.progress.LinearProgressIndicator

internal object LearnPracticeCardLambdas {
    /**
     * The four labels here are white; the two "›" labels also use semibold weight and put a double
     * space before the arrow.
     */
    val okButtonContent: @Composable RowScope.() -> Unit = { Text("OK", color = Color.White) }
    val makeAnotherButtonContent: @Composable RowScope.() -> Unit = { Text("Make another", color = Color.White) }
    val myTestsButtonContent: @Composable RowScope.() -> Unit = { Text("My tests  ›", color = Color.White, fontWeight = FontWeight.SemiBold) }
    val myProgressButtonContent: @Composable RowScope.() -> Unit = { Text("My progress  ›", color = Color.White, fontWeight = FontWeight.SemiBold) }
    /**
     * Emits a bold large title, then a small explanation in the onSurfaceVariant colour, inside
     * one lazy item.
     */
    val practiceTitleContent: @Composable LazyItemScope.() -> Unit = {
        Text("Make a practice test", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("Questions are chosen from your institute's own question bank: the ones you need most first.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    /**
     * The progress bar comes from app.progress rather than material3, and spans the full width.
     */
    val loadingIndicatorContent: @Composable LazyItemScope.() -> Unit = { LinearProgressIndicator(Modifier.fillMaxWidth()) }
    val emptyPracticeMessageContent: @Composable LazyItemScope.() -> Unit = { Text("No practice questions in this course yet.", style = MaterialTheme.typography.bodySmall) }
    /**
     * Adds 4dp above and below the bold label text.
     */
    val makeMyTestButtonContent: @Composable RowScope.() -> Unit = { Text("Make my test", fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 4.dp)) }
}
