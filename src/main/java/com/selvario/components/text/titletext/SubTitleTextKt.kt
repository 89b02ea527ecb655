/*
 * Renders an optional title over an optional caption in a column that by default fills the width
 * and is at least one touch target tall. TitleText and SubTitleText only rename parameters before
 * calling SSubTitleText. In each, one parameter defaults to another: an explicitly passed text in
 * TitleText wins over title, and in SubTitleText an explicit title wins over text and subtext over
 * subtitle.
 */
package com.selvario.components.text.titletext

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.components.text.STextView
import app.style.SizeTokens

/**
 * A custom modifier replaces the default, so the minimum height and full width are lost unless the
 * caller adds them back.
 */
@Composable
fun SSubTitleText(
    title: String? = null,
    caption: String? = null,
    modifier: Modifier = Modifier
        .defaultMinSize(minHeight = SizeTokens.minTouchTarget)
        .fillMaxWidth()
) {
    // The 12.dp spacing falls only between shown children, so a null string leaves no gap.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The title uses titleLarge at 0.8 alpha, a stronger tint than the caption's 0.6.
        title?.let {
            STextView(
                text = it,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
            )
        }

        // With both strings null the column is empty but still keeps the modifier's minimum
        // height.
        caption?.let {
            STextView(
                text = it,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        }
    }
}

/** Title with an optional line under it (SSubTitleText); callers pass title or text. */
@Composable
fun TitleText(
    title: String? = null,
    subtitle: String? = null,
    modifier: Modifier = Modifier
        .defaultMinSize(minHeight = SizeTokens.minTouchTarget)
        .fillMaxWidth(),
    text: String? = title,
) = SSubTitleText(title = text, caption = subtitle, modifier = modifier)

/** The other name screens use for SSubTitleText; the caption comes as subtitle or subtext. */
@Composable
fun SubTitleText(
    text: String? = null,
    subtitle: String? = null,
    modifier: Modifier = Modifier
        .defaultMinSize(minHeight = SizeTokens.minTouchTarget)
        .fillMaxWidth(),
    title: String? = text,
    subtext: String? = subtitle,
) = SSubTitleText(title = title, caption = subtext, modifier = modifier)
