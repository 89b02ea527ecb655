/*
 * Renders a string, a font and a drawable from the generated Res resources inside AppTheme, and
 * checks that the text and the image are both on screen. The text is found by the words its
 * resource resolves to, the image by a test tag.
 */
package app.style

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.resources.Res
import app.resources.continue_button
import app.resources.esewa_icon
import app.resources.latoRegular
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import androidx.compose.foundation.Image
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class KitResourcesTest {
    @Test
    fun themedScreenShowsStringDrawableAndFont() = runComposeUiTest {
        setContent {
            AppTheme {
                Column {
                    Text(
                        text = stringResource(Res.string.continue_button),
                        fontFamily = FontFamily(Font(Res.font.latoRegular)),
                        modifier = Modifier.testTag("label")
                    )
                    Image(
                        painter = painterResource(Res.drawable.esewa_icon),
                        contentDescription = "logo",
                        modifier = Modifier.size(24.dp).testTag("logo")
                    )
                }
            }
        }
        // Lets composition and any pending work settle before the checks run.
        waitForIdle()
        // "Continue" is the text the continue_button resource is expected to resolve to.
        onNodeWithText("Continue").assertIsDisplayed()
        // Found by its tag rather than by its content description.
        onNodeWithTag("logo").assertIsDisplayed()
    }
}
