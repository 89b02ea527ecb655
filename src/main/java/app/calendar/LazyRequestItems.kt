/*
 * Renders one lazy-list entry per index: looks up that HrRequest, shows it in a full-width card
 * padded 12 dp, and fills the card with RequestDetailContent using useTitle.
 */
package app.calendar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.hr.HrRequest
import staff.ui.staffCard

class LazyRequestItems(
    private val requests: List<HrRequest>,
    private val onRequestClick: (HrRequest) -> Unit,
    private val useTitle: Boolean,
) {

    @Composable
    fun RenderItem(scope: LazyItemScope, index: Int) {
        val request = requests[index]
        staffCard(
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(onRequestClick, request) { RequestClickHandler(onRequestClick, request) },
            contentPadding = 12.dp,
        ) {
            RequestDetailContent(useTitle, request).Content()
        }
    }
}
