/*
 * Renders two CourseDetails price lines in one Column and checks their formatted prices by text.
 */
package app.dashboard.component

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.selvario.models.CourseData
import com.selvario.models.RenderSizing
import kotlin.test.Test

/** The price line of a dashboard course card. */
@OptIn(ExperimentalTestApi::class)
class CourseDetailsTest {

    @Test
    fun `a paid course without a discount shows its price, a discounted one both prices`() = runComposeUiTest {
        setContent {
            androidx.compose.foundation.layout.Column {
                // Without a discount only the price shows, 4500.0 as NPR 4,500, with a thousands
                // separator and no decimals.
                CourseDetails(CourseData(title = "Package", currency = "NPR", price = 4500.0, pricingType = RenderSizing.PAID), null, null)
                // With a discount both amounts show, the discounted 1999.0 and the original
                // 2500.0.
                CourseDetails(CourseData(title = "Course", currency = "NPR", price = 2500.0, discountedPrice = 1999.0, pricingType = RenderSizing.PAID), null, null)
            }
        }
        onNodeWithText("NPR 4,500").assertExists()
        onNodeWithText("NPR 1,999").assertExists()
        onNodeWithText("NPR 2,500").assertExists()
    }
}
