/*
 * Builds a screen with a centered top app bar showing the view model's title, and the view model's
 * html text rendered as markdown below it. Koin supplies the view model by default, and
 * goSystemBack is passed to the app bar as its navigationIcon.
 */
package htmlviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fI.CenterAlignedAppBar
import com.selvario.components.text.MarkDownText
import androidx.compose.material3.HorizontalDivider
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun HtmlViewerScreen(
    viewModel: HtmlViewerViewModel = koinViewModel<HtmlViewerViewModel>(),
    goSystemBack: () -> Unit = {}
) {
    // The divider is emitted before the Scaffold, as its sibling in the caller's layout, not
    // inside the bar.
    HorizontalDivider()
    // The theme color is read here but its value is not used
    MaterialTheme.colorScheme.background
    // Of the Scaffold's padding, only the top value is applied to the Box; the bottom inset is
    // left out.
    Scaffold(topBar = {
        CenterAlignedAppBar(
            title = viewModel.title,
            navigationIcon = goSystemBack
        )
    }, content = {
        paddingValues1: PaddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues1.calculateTopPadding())
                ,
            contentAlignment = Alignment.Center
        ) {
            // The text fills the whole Box, so the center alignment has little visible effect; the
            // 16 dp and 12 dp padding keep it off the edges.
            MarkDownText(
                text = viewModel.html,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }
    },)

}
