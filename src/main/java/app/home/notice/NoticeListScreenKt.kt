/*
 * Shows the notices from the view model's notice response in a scaffold with a top bar, and sends
 * each tap either to a detail sheet or straight to the notice's link. Two remembered states drive
 * the overlays: pdfState holds the notice whose sheet is open, and openPdf holds a url and title
 * pair for the PDF viewer. The sheet's action closes the sheet and then calls handleNoticeClick,
 * which picks the URI handler or a navigation callback by link type.
 */
package app.home.notice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import com.selvario.components.text.AppText
import com.selvario.models.NoticeData
import app.home.notice.NoticeTypeMappings
import app.components.topbar.AppTopBar
import app.theme.Dimens
import notice.NoticeDetailSheet
import notice.NoticeHelper
import app.home.notice.detail.NoticePdfViewer
import app.dashboard.component.NoticeComponent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun NoticeListScreen(viewModel: PlayerState = koinViewModel(),
                     goCourseDetail: (String, String?) -> Unit = {_,_ -> },
                     goCategoryCourse: (String, String) -> Unit = { _,_ -> },
                     goFullPhotoScreen: (String) -> Unit = {},
                     goSystemBack: () -> Unit = {}){

    // Read on every recomposition; null notices become an empty list, so they reach the
    // empty-state branch.
    val noticeDd = viewModel.noticeResponse
    val notices = noticeDd.notices ?: emptyList()

    val horizontalPadding = Dimens.horizontalPadding
    val uriHandler = LocalUriHandler.current
    // Null means no detail sheet is shown; setting a notice composes the sheet above the scaffold.
    val pdfState = remember { mutableStateOf<NoticeData?>(null) }
    // Null hides the viewer. The viewer and the sheet are composed independently, so the viewer
    // can appear while the sheet is still open.
    var openPdf by remember { mutableStateOf<Pair<String, String>?>(null) }

    // The image callback uses getOrNull, so an index outside the image list is ignored instead of
    // throwing.
    pdfState.value?.let { notice ->
        NoticeDetailSheet(
            notice,
            { pdfState.value = null },
            { images, index -> images.getOrNull(index)?.let { goFullPhotoScreen(it) } },
            { url, title -> openPdf = url to title },
        ) {
            // The sheet is cleared first, so it closes even when handleNoticeClick returns early
            // because the notice has no link.
            pdfState.value = null
            handleNoticeClick(goCourseDetail, goCategoryCourse, uriHandler, notice)
        }
    }

    openPdf?.let { (url, title) ->
        NoticePdfViewer(
            url,
            title
        ) { openPdf = null }
    }

    // A null or blank response title falls back to "Notices" in the top bar.
    Scaffold(
        topBar = {
            AppTopBar(
                noticeDd.title?.takeIf { it.isNotBlank() } ?: "Notices",
                onBackClick = goSystemBack
            )
        }
    ) { innerPadding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding())
        ) {
            if (notices.isEmpty()) {
                AppText(
                    text = "No notices available",
                    modifier = Modifier
                        .fillMaxSize()
                        .wrapContentSize(Alignment.Center),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                )
                // Leaves the content lambda early, so the list is not composed when there are no
                // notices.
                return@Scaffold
            }
            // The width is capped at 600dp and the list is centered at the top, so wide screens
            // keep a readable column.
            LazyColumn(
                Modifier
                    .widthIn(max = 600.dp)
                    .fillMaxSize()
                    .align(Alignment.TopCenter),
                contentPadding = PaddingValues(horizontal = horizontalPadding, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {

                items(notices) { notice ->
                    NoticeComponent(
                        notice,
                        { clicked ->
                            // Notices flagged by the helper open in the detail sheet instead of following their link
                            if (NoticeHelper.isEmptyNotice(clicked)) {
                                pdfState.value = clicked
                            } else {
                                handleNoticeClick(goCourseDetail, goCategoryCourse, uriHandler, clicked)
                            }
                        },
                        Modifier.fillMaxWidth()
                    )
                }

                // Only the top inner padding is applied, so this trailing spacer keeps the last
                // notice clear of the navigation bar.
                item {
                    Spacer(Modifier.navigationBarsPadding())
                }

            }
        }
    }
}

private fun handleNoticeClick(
    goCourseDetail: (String, String?) -> Unit,
    goCategoryCourse: (String, String) -> Unit,
    uriHandler: UriHandler,
    n: NoticeData,
) {
    // A notice without a link URL does nothing.
    val link = NoticeHelper.linkUrl(n) ?: return
    when (NoticeHelper.linkType(n)) {
        // runCatching swallows any exception from openUri, so a link that cannot be opened does
        // not crash the screen.
        NoticeTypeMappings.PDF, NoticeTypeMappings.LINK -> runCatching { uriHandler.openUri(link) }
        NoticeTypeMappings.COURSE -> goCourseDetail(link, "COURSE")
        // The title is cut to 45 characters; a null or blank title becomes "Category". For
        // example, a 60-character title passes only its first 45 characters.
        NoticeTypeMappings.CATEGORY -> goCategoryCourse(
            n.title?.take(45)?.ifBlank { "Category" } ?: "Category",
            link,
        )
        else -> {}
    }
}
