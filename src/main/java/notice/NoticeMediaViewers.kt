/*
 * Shows a full-screen dialog that loads a PDF by URL through the injected NoticeRepository and
 * renders it below a header holding a close button, the title and a page counter. A produceState
 * load, keyed on the URL and a retry counter, moves through PdfState values. The body shows a
 * spinner, an error with a retry button, or the renderer, depending on that state. Renderer
 * callbacks write the current page and page count into remembered state, which the header pill
 * reads back. RoundIconButton and Pill share one colour rule: translucent white over dark
 * backgrounds, or surface colours otherwise.
 */
package notice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.progress.CircularProgressIndicator
import com.selvario.components.text.AppText
import components.modifiers.sClickable
import data.NoticeRepository
import org.koin.compose.koinInject
import pdfrender.PdfRenderer

/**
 * Turning off outside-tap dismissal stops a stray tap from closing the viewer. Turning off the
 * platform width lets the fillMaxSize column cover the whole screen.
 */
private val defaultFlags = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
@Composable
fun NoticePdfViewer(
    url: String,
    title: String,
    onClose: () -> Unit,
) {
    // Resolved from Koin on each composition; the load below is the only place that uses it.
    val repository = koinInject<NoticeRepository>()
    // Key of the load below; the retry button bumps it to load the PDF again
    var currentPage by remember { mutableIntStateOf(0) }
    // Zero-based index of the page the renderer last reported, which the pill shows plus one.
    var displayedPage by remember { mutableIntStateOf(0) }
    // Stays 0 until the renderer reports a count, which keeps the pill hidden. For example, a
    // report of 10 pages while page 3 is showing makes displayedPage 2 and the pill read "3 / 10".
    var pageCount by remember { mutableIntStateOf(0) }

    // The producer coroutine restarts whenever url or currentPage changes, so a new URL or a retry
    // both start a fresh load.
    val pdfState = produceState<PdfState>(PdfState.Loading, url, currentPage) {
        // Set again on every restart so a retry after Failed shows the spinner instead of the old
        // error while loading.
        value = PdfState.Loading
        val pdf = repository.loadPdf(url)
        // A null result from loadPdf becomes Failed; any bytes returned become Ready.
        value = pdf?.let { PdfState.Ready(it) } ?: PdfState.Failed
    }
    // onClose doubles as the dismiss request, so a back press closes the viewer the same way the
    // close button does.
    Dialog(onClose,defaultFlags) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface),
            verticalArrangement = Arrangement.Top,
        ) {
            // statusBarsPadding keeps the header clear of the status bar, because the dialog fills
            // the screen.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onDark is false because the header sits on the surface colour, so the button
                // uses surface container and onSurface tint.
                RoundIconButton(onClick = onClose, onDark = false)
                Spacer(Modifier.width(12.dp))
                // A blank title falls back to "PDF". The weight lets a long title take only the
                // leftover width and end in an ellipsis, so the button and pill keep their size.
                AppText(
                    text = title.ifBlank { "PDF" },
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall.copy(
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                if (pageCount > 0) {
                    Spacer(Modifier.width(8.dp))
                    Pill(text = "${displayedPage + 1} / $pageCount", onDark = false)
                }
            }

            HorizontalDivider()

            // The weight gives the content area all the height left below the header and divider.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // Binding the value to a local lets the Ready branch smart-cast it and read its
                // bytes.
                when (val state = pdfState.value) {
                    PdfState.Loading -> CircularProgressIndicator()
                    PdfState.Failed -> Column(
                        modifier = Modifier
                            .padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Warning,
                            contentDescription = null,
                            modifier = Modifier.size(44.dp),
                            tint = MaterialTheme.colorScheme.error,
                        )
                        AppText(
                            text = "Couldn't open this PDF",
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = MaterialTheme.colorScheme.onSurface,
                            ),
                        )
                        // Bumping the counter changes a produceState key, which reruns the load
                        // from Loading.
                        TextButton(onClick = { currentPage++ }, content = NoticeMediaViewersComposables.tryAgainLambda)
                    }

                    is PdfState.Ready -> PdfRenderer(
                        modifier = Modifier.fillMaxSize(),
                        source = state.bytes,
                        // The renderer counts pages from 1; the pill counts from 0.
                        onPageChanged = { displayedPage = it - 1 },
                        onPdfRendered = { pageCount = it },
                    )
                }
            }
        }
    }
}

/**
 * A 42dp circular close button, clipped before the background and click so both keep to the
 * circle.
 */
@Composable
private fun RoundIconButton(
    onClick: () -> Unit,
    onDark: Boolean = true,
) {
    Box(
        modifier = Modifier
            .size(42.dp)
            .clip(CircleShape)
            .background(
                if (onDark) {
                    Color.White.copy(alpha = 0.16f)
                } else {
                    MaterialTheme.colorScheme.surfaceContainerLow
                },
            )
            .sClickable(
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Close",
            modifier = Modifier.size(22.dp),
            tint = if (onDark) Color.White else MaterialTheme.colorScheme.onSurface,
        )
    }
}

/**
 * A rounded label with the same dark or light colour choice as RoundIconButton, padded around its
 * text.
 */
@Composable
private fun Pill(
    text: String,
    onDark: Boolean = true,
) {
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(
                if (onDark) {
                    Color.White.copy(alpha = 0.16f)
                } else {
                    MaterialTheme.colorScheme.surfaceContainerLow
                },
            )
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        AppText(
            text = text,
            style = MaterialTheme.typography.labelSmall.copy(
                color = if (onDark) Color.White else MaterialTheme.colorScheme.onSurface,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}
