/*
 * Holds one row-scoped composable lambda that shows the text Follow. Its style comes from a
 * MaterialTheme typography entry with the font weight overridden, and its colour is a
 * MaterialTheme accent colour.
 */
package coursedetails.components

import androidx.compose.runtime.Composable
import font.FontWeight
import com.selvario.components.text.STextView
import androidx.compose.material3.MaterialTheme
import layout.RowScope

internal object InstructorCardLambdas {
    val instructorFollowLambda: @Composable RowScope.() -> Unit = {
        STextView(
            text = "Follow",
            style = MaterialTheme.b(6).n().copy(
                fontWeight = FontWeight.h()
            ),
            color = MaterialTheme.a(6).a()
        )
    }
}
