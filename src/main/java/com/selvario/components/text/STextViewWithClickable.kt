/*
 * Renders a list of text segments as one centred paragraph in which clickable segments are
 * coloured and tagged, then maps a tap back to the segment under it. Text writes its layout into
 * remembered state, and the tap handler uses that layout to turn the touch point into a character
 * offset and then an annotation lookup. Taps that arrive before the first layout are ignored.
 */
package com.selvario.components.text

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import model.TextSegment

@Composable
fun STextViewWithClickable(
    segments: List<TextSegment>,
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit,
) {
    // Segments are joined in list order, and each clickable one gets a CLICKABLE annotation whose
    // value is its own text. Two clickable segments with the same text therefore pass the same
    // argument to onClick.
    val annotatedString = buildAnnotatedString {
        segments.forEach { segment ->
            if (segment.isClickable) {
                // Clickable text
                pushStringAnnotation(tag = "CLICKABLE", annotation = segment.text)

                // withStyle opens and closes the colour span itself, so only the annotation pushed
                // above needs the explicit pop below.
                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.primary // theme color for clickable text
                    )
                ) {
                    append(segment.text)
                }

                // Without this pop the annotation would stay open over every following segment,
                // and plain text would also trigger onClick.
                pop()
            } else {
                // Normal text
                append(segment.text)
            }
        }
    }

    // onTextLayout writes this on every layout pass, and the tap handler reads it through the
    // state delegate, so a tap always uses the latest layout.
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }

    // Because the key is Unit, the gesture coroutine starts once and is not restarted on
    // recomposition.
    val tapModifier = modifier.pointerInput(Unit) {
        detectTapGestures { offset ->
            val result = layoutResult ?: return@detectTapGestures
            // Maps the tap point to the nearest character index. A tap past the end of a line
            // snaps to a nearby character and can still hit an adjacent clickable segment.
            val position = result.getOffsetForPosition(offset)

            // A zero-width range at that offset returns the annotations that cover the character.
            // Only the first match is used, and a tap on plain text does nothing.
            annotatedString
                .getStringAnnotations(tag = "CLICKABLE", start = position, end = position)
                .firstOrNull()?.let { match ->
                    onClick(match.item)
                }
        }
    }

    Box(
        modifier = tapModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The centred alignment and the theme's body style are fixed here, and onTextLayout
        // supplies the layout state the tap handler needs.
        Text(
            text = annotatedString,
            style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
            onTextLayout = { layoutResult = it },
            modifier = Modifier.align(Alignment.Center).fillMaxWidth()
        )
    }
}

/** Object form used as `ClickableText.render(...)`. */
object ClickableText {
    @Composable
    fun render(
        clickableSpans: List<TextSegment>,
        modifier: Modifier = Modifier,
        onAnnotationClick: (String) -> Unit,
    ) = STextViewWithClickable(clickableSpans, modifier, onAnnotationClick)
}
