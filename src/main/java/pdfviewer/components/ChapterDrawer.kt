/*
 * Renders a navigation drawer that lists a document's chapters, each of which can expand to show
 * its topics. ChapterDrawerContent takes the nullable wrapper and shows a placeholder when there
 * is nothing to list. Otherwise it passes each chapter to ChapterItem inside a lazy list keyed by
 * PdfChapter.key(). ChapterItem holds its own saved expanded flag and renders TopicItem rows
 * beneath its header. Both levels report taps only as page numbers through the two callbacks from
 * the caller, so navigation itself happens outside these composables, and an entry without a page
 * ignores taps.
 */
package pdfviewer.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.models.PdfChapter
import com.selvario.models.PdfChapterWrapper
import com.selvario.models.PdfTopic

/**
 * Provides the PDF Viewer Chapter Drawer that shows the Chapter hierarchy in an expandable list.
 */
@Composable
fun ChapterDrawerContent(
    pdfChapters: PdfChapterWrapper?,
    onChapterClick: (Int) -> Unit,
    onTopicClick: (Int) -> Unit,
) {
    // The sheet fills the drawer's height, but its width is capped at 300dp however wide the
    // screen is.
    ModalDrawerSheet(
        modifier = Modifier
            .fillMaxHeight()
            .widthIn(max = 300.dp),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                text = "Chapters",
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.titleLarge,
            )
            HorizontalDivider()
            val chapters = pdfChapters?.chapters
            // isNullOrEmpty covers both a null wrapper, which makes chapters null, and an empty
            // list, so either case shows the centered message instead of an empty list.
            if (chapters.isNullOrEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "No chapters available",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 16.dp),
                ) {
                    // Keys let the lazy list match each item's remembered state to the same
                    // chapter when the list changes, and LazyColumn requires each key to be unique
                    // within the list.
                    items(
                        chapters,
                        key = { chapter -> chapter.key() },
                    ) { chapter ->
                        ChapterItem(
                            chapter = chapter,
                            onChapterClick = onChapterClick,
                            onTopicClick = onTopicClick,
                        )
                    }
                }
            }
        }
    }
}

// Stable key for a chapter: its id, or its hash code when it has none
private fun PdfChapter.key(): Any = this.id ?: this.hashCode()

/**
 * Draws one chapter as a tappable header and, when it has topics, a collapsible list of TopicItem
 * rows below it.
 */
@Composable
fun ChapterItem(
    chapter: PdfChapter,
    onChapterClick: (Int) -> Unit,
    onTopicClick: (Int) -> Unit,
) {
    // rememberSaveable keeps the flag across configuration changes and across the item scrolling
    // out of the lazy list, and keying it by chapter.key() resets it to collapsed when a different
    // chapter takes this slot.
    var isExpanded by rememberSaveable(chapter.key()) { mutableStateOf(false) }
    // This is recomputed only when the topics reference changes, not on every recomposition.
    val hasTopics = remember(chapter.topics) { chapter.topics.isNullOrEmpty().not() }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The whole header row is tappable, and a chapter on page 12 calls onChapterClick(12),
        // while a chapter with a null page makes the tap do nothing.
        Surface(
            onClick = {
                chapter.page?.let(onChapterClick)
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight gives the title column all the width the icon does not use, so the toggle
                // stays at the trailing edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = chapter.title ?: "Untitled Chapter",
                        style = MaterialTheme.typography.bodyLarge,

                        )
                    chapter.page?.let { page ->
                        Text(
                            text = "Page $page",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,

                            )
                    }
                }

                // The toggle appears only when topics exist, and the IconButton consumes its own
                // tap, so expanding does not also fire the chapter click.
                if (hasTopics) {
                    IconButton(onClick = { isExpanded = !isExpanded }) {
                        Icon(
                            imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                            contentDescription = if (isExpanded) "Collapse" else "Expand",
                        )
                    }
                }
            }
        }

        // Requiring hasTopics as well keeps a saved expanded flag from opening an empty region if
        // the chapter's topics become empty.
        AnimatedVisibility(
            visible = isExpanded && hasTopics,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Column {
                // Topics are composed all at once in a plain Column inside the lazy item, not
                // lazily.
                chapter.topics?.forEach { topic ->
                    TopicItem(topic = topic, onTopicClick = onTopicClick)
                }
            }
        }
    }
}

/**
 * Draws a single topic row, indented 40dp from the start so it sits visibly under its chapter.
 */
@Composable
private fun TopicItem(
    topic: PdfTopic,
    onTopicClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // A topic tap forwards its page to onTopicClick, and a null page makes the tap do nothing.
    Surface(
        onClick = { topic.page?.let(onTopicClick) },
        modifier = modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 40.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = topic.title ?: "Untitled Topic",
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The page line is left out entirely when the topic has no page.
                topic.page?.let { page ->
                    Text(
                        text = "Page $page",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
