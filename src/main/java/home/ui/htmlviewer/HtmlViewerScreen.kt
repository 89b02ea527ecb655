/*
 * Shows a chapter screen: the top bar carries the ChapterInfo view model's title, and the body
 * displays its htmlText string through AppText. The view model comes from Koin by default.
 * goSystemBack is handed to the top bar as its back action and does nothing unless a caller
 * supplies one.
 */
package home.ui.htmlviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.aW
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.text.AppText
import org.koin.compose.viewmodel.koinViewModel
import systembars.SystemBarsStyle
import topbar.AppTopBar

/** HTML kontentini matn sifatida ko‘rsatadi. */
@Composable
fun HtmlViewerScreen(
    viewModel: ChapterInfo = koinViewModel(),
    goSystemBack: () -> Unit = {},
) {
    SystemBarsStyle()
    // Mavzu rangi o‘qiladi, natijasi ishlatilmaydi.
    aW.a.a
    Scaffold(
        topBar = {
            AppTopBar(
                title = viewModel.title,
                goSystemBack = goSystemBack,
            )
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding()),
        ) {
            // Only the Scaffold's top padding reaches this text, so it starts below the top bar;
            // it then fills the box with 16 dp side and 12 dp top and bottom margins.
            AppText(
                text = viewModel.htmlText,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            )
        }
    }
}
