/*
 * Keeps the poll and event-creation screens' text, label and icon content as composable lambdas
 * stored in one object, so each lambda is built once and the same instance is passed at every use.
 * Lambdas with a RowScope receiver fit row-scoped content slots such as button bodies; the others
 * fit label and icon slots.
 */
package app.chat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

object PollViewSingletons {
    /**
     * W800 draws this label extra bold, unlike the other texts here, which use the default weight.
     */
    val viewVotesButtonLambda: @Composable RowScope.() -> Unit =
        { Text("View votes", fontWeight = FontWeight.W800) }
    val questionLabelLambda: @Composable () -> Unit =
        { Text("Question") }
    val removeOptionIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = "Remove option",
            )
    }
    val sendButtonLambda: @Composable RowScope.() -> Unit =
        { Text("Send") }
    val eventNameLabelLambda: @Composable () -> Unit =
        { Text("Event name") }
    val placeLabelLambda: @Composable () -> Unit =
        { Text("Place (optional)") }
    val linkLabelLambda: @Composable () -> Unit =
        { Text("Link (optional)") }
    /**
     * Shows a sample address as placeholder text instead of naming the field.
     */
    val urlLabelLambda: @Composable () -> Unit =
        { Text("https://zoom.us/j/…") }
    val descriptionLabelLambda: @Composable () -> Unit =
        { Text("Description (optional)") }
    val okButtonLambda: @Composable RowScope.() -> Unit =
        { Text("OK") }
    val cancelButtonLambda: @Composable RowScope.() -> Unit =
        { Text("Cancel") }
    /**
     * Has the same text as okButtonLambda but is its own instance, so either slot can change
     * without affecting the other.
     */
    val confirmButtonLambda: @Composable RowScope.() -> Unit =
        { Text("OK") }
    val dismissButtonLambda: @Composable RowScope.() -> Unit =
        { Text("Cancel") }
}
