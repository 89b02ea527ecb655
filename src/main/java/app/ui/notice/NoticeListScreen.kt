/*
 * Shows the view model's notices as a scrollable list under a centered app bar, or an empty-state
 * message when there are none. Two remembered states drive overlays: a selected notice opens a
 * detail sheet, and a URL and title pair opens a media viewer for a PDF. Clearing either state
 * closes its overlay. Tapping a card selects it when the helper reports details. Otherwise the tap
 * runs the card's action at once through handleNoticeClick, which the sheet's action button also
 * calls after closing the sheet.
 */
package app.ui.notice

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.dashboard.component.NoticeCard
import fI.CenterAlignedAppBar
import app.style.SizeTokens
import com.selvario.components.text.STextView
import com.selvario.models.NoticeData
import com.selvario.models.NoticeResponseWrapper
import com.selvario.models.NoticeActionType
import notice.NoticeDetailSheet
import notice.NoticeHelper
import notice.NoticeMediaViewers
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun NoticeListScreen(
    viewModel: ForgotPasswordViewModel = koinViewModel(),
    goCourseDetail: (String, String) -> Unit = { _, _ -> },
    goCategoryCourse: (String, String) -> Unit = { _, _ -> },
    goFullPhotoScreen: (String) -> Unit = { },
    goSystemBack: () -> Unit = { }
) {
    val response: NoticeResponseWrapper = viewModel.response
    // A null notices list becomes empty, so the empty-state branch of NoticeLazyList shows instead
    // of a blank list.
    val noticeList = response.notices.orEmpty()
    val iconSize = SizeTokens.iconSize
    val uriHandler = LocalUriHandler.current
    // Kept across recompositions; a non-null value is what makes the detail sheet appear, and
    // setting null dismisses it.
    val selectedNotice = remember { mutableStateOf<NoticeData?>(null) }
    // Independent of the selected notice, so a PDF opened from the sheet leaves the sheet's
    // selection in place until it is dismissed separately.
    val pdfSelection = remember { mutableStateOf<Pair<String, String>?>(null) }
    // A null or blank title such as "  " falls back to "Notices".
    val title = response.title?.takeIf { it.isNotBlank() } ?: "Notices"

    // The action callback clears the selection before running the action, so the sheet closes even
    // when the action resolves to nothing.
    selectedNotice.value?.let { notice ->
        NoticeDetailSheet(
            notice = notice,
            onDismiss = { selectedNotice.value = null },
            onImageClick = { images, index ->
                images.getOrNull(index)?.let { goFullPhotoScreen(it) }
            },
            onPdfClick = { pdfUrl, pdfTitle -> pdfSelection.value = pdfUrl to pdfTitle },
            onAction = {
                selectedNotice.value = null
                handleNoticeClick(goCourseDetail, goCategoryCourse, uriHandler, notice)
            }
        )
    }

    // Destructures the pair into URL and title; closing the viewer clears it.
    pdfSelection.value?.let { (pdfUrl, pdfTitle) ->
        NoticeMediaViewers(
            url = pdfUrl,
            title = pdfTitle,
            onClose = { pdfSelection.value = null }
        )
    }

    Scaffold(
        topBar = { CenterAlignedAppBar(title = title, onBack = goSystemBack) }
    ) { padding ->
        NoticeLazyList(
            list = noticeList,
            size = iconSize,
            padding = padding,
            uriHandler = uriHandler,
            goCourseDetail = goCourseDetail,
            goCategoryCourse = goCategoryCourse,
            selectedNotice = selectedNotice
        )
    }
}


@Composable
private fun NoticeLazyList(
    list: List<NoticeData>,
    size: Dp,
    padding: PaddingValues,
    uriHandler: UriHandler,
    goCourseDetail: (String, String) -> Unit,
    goCategoryCourse: (String, String) -> Unit,
    selectedNotice: MutableState<NoticeData?>
) {
    // Only the scaffold's top padding is applied; the bottom inset is covered by the trailing
    // spacer item instead.
    Box(modifier = Modifier.fillMaxSize().padding(top = padding.calculateTopPadding())) {
        if (list.isEmpty()) {
            STextView(
                text = "No notices available",
                modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
            )
            // Box is inline, so this return exits NoticeLazyList itself and skips building the
            // list.
            return
        }
        // The width is capped at 600 dp and centered, so on wide screens the list stays a middle
        // column. The horizontal content padding reuses the icon size token.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 600.dp)
                .fillMaxSize()
                .align(Alignment.TopCenter),
            contentPadding = PaddingValues(horizontal = size, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(list) { notice ->
                NoticeCard(
                    notice,
                    onNoticeClick = { clicked ->
                        // Notices with details open the detail sheet, others run their action directly
                        if (NoticeHelper.hasDetails(clicked)) {
                            selectedNotice.value = clicked
                        } else {
                            handleNoticeClick(goCourseDetail, goCategoryCourse, uriHandler, clicked)
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // A trailing spacer sized by the navigation bar inset lets the last card scroll clear
            // of the system bar.
            item { Spacer(modifier = Modifier.navigationBarsPadding()) }
        }
    }
}

/* ---------------- CLICK HANDLER ---------------- */

private fun handleNoticeClick(
    goCourseDetail: (String, String) -> Unit,
    goCategoryCourse: (String, String) -> Unit,
    uriHandler: UriHandler,
    notice: NoticeData
) {
    // A notice with no action target does nothing, whatever its action type.
    val target = NoticeHelper.actionTarget(notice) ?: return
    when (NoticeHelper.actionType(notice)) {
        NoticeActionType.LINK, NoticeActionType.EXTERNAL_LINK -> {
            // runCatching swallows a failure from openUri, for example when nothing can handle the
            // URI, so the tap silently has no effect.
            runCatching { uriHandler.openUri(target) }
        }
        // The target comes first and the literal "COURSE" second, whereas the category callback
        // takes the name first and the target second.
        NoticeActionType.COURSE -> goCourseDetail(target, "COURSE")
        NoticeActionType.CATEGORY -> {
            // Keeps at most 45 characters, so a 60-character title passes only its first 45. A
            // null or all-space title becomes "Category".
            val categoryName = (notice.title ?: "").take(45).ifBlank { "Category" }
            goCategoryCourse(categoryName, target)
        }
        else -> Unit
    }
}
