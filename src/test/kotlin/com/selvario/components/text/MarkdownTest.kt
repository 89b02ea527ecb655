/*
 * Checks the markdown helpers at three levels: parseMarkdownBlocks splitting text into blocks,
 * inlineMarkdown producing styled text with clickable link annotations, and MarkDownText together
 * with the view_more string resource rendered in a Compose UI test.
 */
package com.selvario.components.text

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import org.jetbrains.compose.resources.stringResource
import strings.Res
import strings.view_more
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class MarkdownTest {
    @Test
    fun blocksInlineFormsAndTheViewMoreString() = runComposeUiTest {
        // Covers a heading, a two-line paragraph, a blank line, a bullet with underscores in its
        // word, and an image.
        val md = "# Rules\nRead **all** of it,\nthen [ask](https://example.org/help).\n\n- one_two\n![chart](https://example.org/c.png)"
        // Both paragraph lines stay in one block with the newline and inline markup kept as raw
        // text, and the image block stores the URL first, then the alt text.
        assertEquals(
            listOf(
                MarkdownBlock.Heading(1, "Rules"),
                MarkdownBlock.Paragraph("Read **all** of it,\nthen [ask](https://example.org/help)."),
                MarkdownBlock.Bullet("one_two"),
                MarkdownBlock.Image("https://example.org/c.png", "chart"),
            ),
            parseMarkdownBlocks(md),
        )
        val clicked = mutableListOf<String>()
        // The click callback receives the link target, and each target is collected into clicked.
        val inline = inlineMarkdown("Read **all**, *then* [ask](https://example.org/help) about one_two", Color.Blue) { clicked += it }
        // Emphasis and link markers are stripped, while the underscores in one_two are left as
        // literal text.
        assertEquals("Read all, then ask about one_two", inline.text)
        // Each link becomes a Clickable annotation whose tag is the URL.
        assertEquals(listOf("https://example.org/help"), inline.getLinkAnnotations(0, inline.length).map { (it.item as androidx.compose.ui.text.LinkAnnotation.Clickable).tag })

        setContent {
            Column {
                MarkDownText(md = "Read **all** of it")
                Text(stringResource(Res.string.view_more))
            }
        }
        // Lets composition settle before the finders run.
        waitForIdle()
        onNodeWithText("Read all of it").assertIsDisplayed()
        // This expects the default resources to resolve view_more to this text.
        onNodeWithText("View more").assertIsDisplayed()
    }
}
