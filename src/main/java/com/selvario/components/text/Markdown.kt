package com.selvario.components.text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

/*
 * The few markdown forms the app's texts use (policies, test instructions, questions and
 * explanations): headings (#), bullet items (-, * or +), images (![alt](url)) as their own blocks,
 * and inside text **bold**, __bold__, *italic*, _italic_ and [links](url). Anything else is shown
 * as written. Lines of one paragraph keep their line breaks; a blank line starts a new paragraph.
 */

/** One block of a markdown text, in reading order. */
sealed interface MarkdownBlock {
    data class Heading(val level: Int, val text: String) : MarkdownBlock
    data class Paragraph(val text: String) : MarkdownBlock
    data class Bullet(val text: String) : MarkdownBlock
    data class Image(val url: String, val alt: String) : MarkdownBlock
}

/** Background and base text style of a rendered markdown text. */
data class MarkdownStyle(
    val backgroundColor: Color,
    val textStyle: TextStyle,
)

object MarkdownDefaults {
    /** The body style in the theme's on-background colour, on the theme's background. */
    @Composable
    fun style(): MarkdownStyle = MarkdownStyle(
        backgroundColor = MaterialTheme.colorScheme.background,
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onBackground),
    )
}

private val headingLine = Regex("^(#{1,6})\\s+(.*?)\\s*#*\\s*$")
private val bulletLine = Regex("^\\s*[-*+]\\s+(.*)$")
private val imageRef = Regex("!\\[([^\\]]*)\\]\\(\\s*([^)\\s]*)[^)]*\\)")

/** Splits [markdown] into blocks. */
fun parseMarkdownBlocks(markdown: String): List<MarkdownBlock> {
    val blocks = mutableListOf<MarkdownBlock>()
    val paragraph = StringBuilder()
    fun endParagraph() {
        if (paragraph.isNotBlank()) blocks += MarkdownBlock.Paragraph(paragraph.toString().trim('\n'))
        paragraph.clear()
    }
    for (line in markdown.replace("\r\n", "\n").split('\n')) {
        val heading = headingLine.find(line)
        val bullet = if (heading == null) bulletLine.find(line) else null
        when {
            line.isBlank() -> endParagraph()
            heading != null -> {
                endParagraph()
                blocks += MarkdownBlock.Heading(heading.groupValues[1].length, heading.groupValues[2])
            }
            bullet != null -> {
                endParagraph()
                blocks += MarkdownBlock.Bullet(bullet.groupValues[1])
            }
            imageRef.containsMatchIn(line) -> {
                // Text before an image stays in the paragraph; the image is a block of its own.
                var start = 0
                for (match in imageRef.findAll(line)) {
                    val before = line.substring(start, match.range.first)
                    if (before.isNotBlank()) paragraph.append(before.trim()).append('\n')
                    endParagraph()
                    blocks += MarkdownBlock.Image(match.groupValues[2], match.groupValues[1])
                    start = match.range.last + 1
                }
                val rest = line.substring(start)
                if (rest.isNotBlank()) paragraph.append(rest.trim()).append('\n')
            }
            else -> paragraph.append(line.trimEnd()).append('\n')
        }
    }
    endParagraph()
    return blocks
}

private val inlineForm = Regex(
    "\\*\\*(.+?)\\*\\*" +
        "|__(.+?)__" +
        "|\\[([^\\]]+)\\]\\(\\s*([^)\\s]*)[^)]*\\)" +
        "|\\*([^*\\s](?:[^*]*[^*\\s])?)\\*" +
        "|(?<![\\w])_([^_\\s](?:[^_]*[^_\\s])?)_(?![\\w])"
)

/**
 * The inline forms of [text] as an AnnotatedString: bold and italic spans, and links that call
 * [onLinkClicked] with their address, drawn in [linkColor] and underlined.
 */
fun inlineMarkdown(text: String, linkColor: Color, onLinkClicked: (String) -> Unit): AnnotatedString =
    buildAnnotatedString { appendInline(text, linkColor, onLinkClicked) }

private fun AnnotatedString.Builder.appendInline(text: String, linkColor: Color, onLinkClicked: (String) -> Unit) {
    var start = 0
    for (match in inlineForm.findAll(text)) {
        append(text.substring(start, match.range.first))
        val g = match.groups
        when {
            g[1] != null || g[2] != null -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                appendInline((g[1] ?: g[2])!!.value, linkColor, onLinkClicked)
            }
            g[3] != null -> {
                val url = g[4]?.value.orEmpty()
                val link = LinkAnnotation.Clickable(
                    tag = url,
                    styles = TextLinkStyles(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)),
                ) { onLinkClicked(url) }
                withLink(link) { appendInline(g[3]!!.value, linkColor, onLinkClicked) }
            }
            else -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                appendInline((g[5] ?: g[6])!!.value, linkColor, onLinkClicked)
            }
        }
        start = match.range.last + 1
    }
    append(text.substring(start))
}

/**
 * Renders [text] as markdown blocks in a column: images through [renderBlock] (with the modifier
 * an image block should use), links through [onLinkClicked].
 */
@Composable
fun Markdown(
    text: String,
    modifier: Modifier = Modifier,
    style: MarkdownStyle = MarkdownDefaults.style(),
    renderBlock: @Composable (MarkdownBlock.Image, Modifier) -> Unit,
    onLinkClicked: (String) -> Unit,
) {
    val blocks = remember(text) { parseMarkdownBlocks(text) }
    val linkColor = MaterialTheme.colorScheme.primary
    val base = style.textStyle
    Column(modifier.background(style.backgroundColor), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (block in blocks) {
            when (block) {
                is MarkdownBlock.Heading -> {
                    val size = when (block.level) {
                        1 -> MaterialTheme.typography.titleLarge
                        2 -> MaterialTheme.typography.titleMedium
                        else -> MaterialTheme.typography.titleSmall
                    }
                    Text(
                        inlineMarkdown(block.text, linkColor, onLinkClicked),
                        style = base.merge(size.copy(color = base.color)).copy(fontWeight = FontWeight.Bold),
                    )
                }
                is MarkdownBlock.Paragraph -> Text(inlineMarkdown(block.text, linkColor, onLinkClicked), style = base)
                is MarkdownBlock.Bullet -> Row {
                    Text("•  ", style = base)
                    Text(inlineMarkdown(block.text, linkColor, onLinkClicked), style = base)
                }
                is MarkdownBlock.Image -> renderBlock(block, Modifier.fillMaxWidth())
            }
        }
    }
}
