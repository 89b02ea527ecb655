/*
 * Renders a navigation drawer that lists a document's chapters and reports taps as page numbers.
 * Each chapter can expand to show its topics. ChapterDrawerContent shows either an empty message
 * or a lazy list, and chapterList fills that list with one ChapterItem per chapter, keyed by
 * chapterKey. Each ChapterItem keeps its own saved expanded flag, which its arrow button flips
 * through the small state helpers at the end. Taps on chapter or topic rows go through
 * invokeChapterClick and invokeTopicClick, which pass on the row's page and ignore rows without
 * one.
 */
package ui.pdfviewer.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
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
import androidx.compose.foundation.lazy.LazyListScope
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.models.PdfChapter
import com.selvario.models.PdfChapterWrapper
import com.selvario.models.PdfTopic

/**
 * A null wrapper, a null chapter list and an empty list all show the same centered message. The
 * callbacks are passed down unchanged and receive page numbers, not list positions.
 */
@Composable
fun ChapterDrawerContent(
    pdfChapters: PdfChapterWrapper?,
    onChapterClick: (Int) -> Unit,
    onTopicClick: (Int) -> Unit
) {
    // The sheet fills the drawer height but is never wider than 300 dp.
    ModalDrawerSheet(
        modifier = Modifier
            .fillMaxHeight()
            .widthIn(max = 300.dp)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                text = "Chapters",
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.titleLarge
            )

            HorizontalDivider()

            val chapters = pdfChapters?.chapters
            if (chapters.isNullOrEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No chapters available",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 16.dp)
                ) {
                    // The wrapper is passed rather than the checked list, so chapterList reads the
                    // chapters again and falls back to an empty list on its own.
                    chapterList(
                        wrapper = pdfChapters,
                        onChapterClick = onChapterClick,
                        onTopicClick = onTopicClick
                    )
                }
            }
        }
    }
}

private fun LazyListScope.chapterList(
    wrapper: PdfChapterWrapper?,
    onChapterClick: (Int) -> Unit,
    onTopicClick: (Int) -> Unit
) {
    val chapters = wrapper?.chapters ?: emptyList()
    // Keying by chapterKey keeps each item's saved state with its chapter when the list changes.
    // Keys must be unique within the list, because LazyColumn rejects duplicate keys. A null
    // contentType puts every row in one type, so compositions can be reused between any rows.
    items(
        count = chapters.size,
        key = { index -> chapterKey(chapters[index]) },
        contentType = { null }
    ) { index ->
        ChapterItem(chapters[index], onChapterClick, onTopicClick)
    }
}

@Composable
fun ChapterItem(
    chapter: PdfChapter,
    onChapterClick: (Int) -> Unit,
    onTopicClick: (Int) -> Unit
) {
    // The flag survives recomposition, scrolling off screen and configuration changes. Because it
    // is keyed by the chapter key, a slot that starts showing a different chapter gets a fresh,
    // collapsed flag.
    val expanded = rememberSaveable(chapterKey(chapter)) { rememberExpandedState() }
    // Recomputed only when the topic list changes by equality. Null and empty both
    // count as having no topics.
    val hasTopics = remember(chapter.topics) { chapter.topics?.isNotEmpty() == true }

    Column {
        // A tap anywhere on the row outside the arrow button navigates; only the arrow changes
        // expansion.
        Surface(
            onClick = { invokeChapterClick(chapter, onChapterClick) },
            modifier = Modifier.fillMaxWidth()
        ) {
            chapterItemRow(
                hasTopics = hasTopics,
                expanded = expanded,
                chapter = chapter
            )
        }

        // Both conditions are needed, so a chapter whose topics become empty hides its section
        // even while its flag is still true.
        AnimatedVisibility(
            visible = isExpanded(expanded) && hasTopics,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            chapterTopicsColumn(chapter, onTopicClick)
        }
    }
}

@Composable
private fun chapterItemRow(
    hasTopics: Boolean,
    expanded: MutableState<Boolean>,
    chapter: PdfChapter
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the text column all the width the arrow button leaves, which keeps the
        // button at the right edge.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = chapter.title ?: "Untitled Chapter",
                style = MaterialTheme.typography.bodyLarge
            )
            // With no page, the page line is left out rather than shown blank.
            chapter.page?.let { pageNum ->
                Text(
                    text = "Page $pageNum",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // Chapters without topics get no button, so their flag cannot be changed from here.
        if (hasTopics) {
            IconButton(onClick = { toggleExpanded(expanded) }) {
                chapterExpandIcon(expanded)
            }
        }
    }
}

@Composable
private fun chapterExpandIcon(expanded: MutableState<Boolean>) {
    // The arrow points up while expanded and down while collapsed, and the spoken description
    // follows the same state.
    Icon(
        imageVector = if (isExpanded(expanded))
            Icons.Default.KeyboardArrowUp else
            Icons.Default.KeyboardArrowDown,
        contentDescription = if (isExpanded(expanded)) "Collapse" else "Expand"
    )
}

/**
 * Topics are composed in a plain Column, not lazily, so all of a chapter's topics are built once
 * it expands. A null topic list renders nothing.
 */
@Composable
private fun AnimatedVisibilityScope.chapterTopicsColumn(
    chapter: PdfChapter,
    onTopicClick: (Int) -> Unit
) {
    Column {
        chapter.topics?.forEach { topic ->
            TopicItem(topic, onTopicClick)
        }
    }
}

@Composable
private fun TopicItem(
    topic: PdfTopic,
    onTopicClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        onClick = { invokeTopicClick(topic, onTopicClick) },
        modifier = modifier.fillMaxWidth()
    ) {
        topicItemLabel(topic)
    }
}

@Composable
private fun topicItemLabel(topic: PdfTopic) {
    // The 40 dp start inset, against 16 dp on chapter rows, indents topics under their chapter.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 40.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = topic.title ?: "Untitled Topic",
                style = MaterialTheme.typography.bodyMedium
            )
            topic.page?.let { pageNum ->
                Text(
                    text = "Page $pageNum",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Passes the page rather than the chapter. For example, a chapter with page 12 calls
 * onChapterClick(12), while a chapter whose page is null makes the tap do nothing.
 */
private fun invokeChapterClick(chapter: PdfChapter, onChapterClick: (Int) -> Unit) {
    chapter.page?.let { onChapterClick(it) }
}

/**
 * Follows the same rule as chapter taps: a topic with no page ignores taps.
 */
private fun invokeTopicClick(topic: PdfTopic, onTopicClick: (Int) -> Unit) {
    topic.page?.let { onTopicClick(it) }
}

// Falls back to the identity hash when the chapter has no own key.
private fun chapterKey(chapter: PdfChapter): Any {
    // The same key serves as the lazy list item key and as the rememberSaveable input in
    // ChapterItem, so a chapter whose key changes loses its expanded state.
    return chapter.id ?: chapter.hashCode()
}

/**
 * Every chapter starts collapsed.
 */
private fun rememberExpandedState(): MutableState<Boolean> = mutableStateOf(false)

private fun isExpanded(expanded: MutableState<Boolean>): Boolean = expanded.value

private fun setExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

private fun toggleExpanded(expanded: MutableState<Boolean>) {
    // Writes back the negation of the current value, so each tap flips the flag once.
    setExpanded(expanded, !isExpanded(expanded))
}
