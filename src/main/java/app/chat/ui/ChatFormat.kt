package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import com.selvario.chat.ChatMention
import java.util.Locale

/**
 * Lightweight markdown formatter for chat text:
 *  `**bold**` / `*bold*`, `_italic_`, `~strikethrough~`, `` `mono` ``, and auto-linking of `http(s)://`
 *  and bare `www.` URLs (a bare `www.` link is opened with an `https://` prefix).
 *
 * The bold, italic and strikethrough tokens are written `(?<![\w*])…(?![\w*])` (with their own marker)
 * so a marker or letter glued directly to a run (`a*b*c`, `4*5`, `b**c**`) does not open it.
 */
internal fun formatMarkdown(raw: String, accent: Color, inlineCodeBg: Color): AnnotatedString = buildAnnotatedString {
    val urlRegex = Regex("""(https?://[^\s<>"]+|www\.[^\s<>"]+)""")
    // Groups are bold, single-star bold, italic, strikethrough and code; no run may contain its
    // own marker or a line break, so a run never spans lines.
    val tokens = Regex("(?<![\\w*])\\*\\*([^*\\n]+)\\*\\*(?![\\w*])|(?<![\\w*])\\*([^*\\n]+)\\*(?![\\w*])|(?<![\\w_])_([^_\\n]+)_(?![\\w_])|(?<![\\w~])~([^~\\n]+)~(?![\\w~])|`([^`\\n]+)`")
    fun AnnotatedString.Builder.appendWithLinks(text: String) {
        var i = 0
        for (m in urlRegex.findAll(text)) {
            append(text.substring(i, m.range.first))
            // Trim trailing sentence punctuation ("see https://x.com.") out of the link target.
            val raw = m.value
            val clean = raw.trimEnd('.', ',', ')', '!', '?', ';', ':')
            val href = if (clean.startsWith("www.")) "https://$clean" else clean
            withLink(
                LinkAnnotation.Url(
                    href,
                    TextLinkStyles(SpanStyle(color = accent, textDecoration = TextDecoration.Underline)),
                )
            ) { append(clean) }
            // Put the trimmed punctuation back as plain text so no characters are lost; "x.com)."
            // links "x.com" and then appends ")." unlinked.
            append(raw.substring(clean.length))
            i = m.range.last + 1
        }
        append(text.substring(i))
    }
    var last = 0
    for (m in tokens.findAll(raw)) {
        appendWithLinks(raw.substring(last, m.range.first))
        // Unmatched groups come back empty, and each group needs at least one character, so
        // exactly one is non-empty and the else branch is the backtick group.
        val (bold, boldU, italic, strike, mono) = m.destructured
        when {
            bold.isNotEmpty() || boldU.isNotEmpty() -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                appendWithLinks(bold.ifEmpty { boldU })
            }
            italic.isNotEmpty() -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { appendWithLinks(italic) }
            strike.isNotEmpty() -> withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) { appendWithLinks(strike) }
            else -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace, fontSize = 14.sp, background = inlineCodeBg)) { append(mono) }
        }
        last = m.range.last + 1
    }
    appendWithLinks(raw.substring(last))
}

/** Colors each `@Name` token with the accent and highlights the ones that mention the current user. */
internal fun applyMentions(
    base: AnnotatedString,
    mentions: List<ChatMention>,
    currentUserId: String?,
    accent: Color,
    selfHighlight: Color,
): AnnotatedString {
    if (mentions.isEmpty()) return base
    return buildAnnotatedString {
        // Appending the base keeps its styles and links, and the mention styles are layered on
        // top.
        append(base)
        // Longer names are styled first, and a shorter token inside an already styled name is skipped.
        val claimed = mutableListOf<IntRange>()
        for (mention in mentions.sortedByDescending { it.name.length }) {
            val token = "@${mention.name}"
            var idx = base.text.indexOf(token)
            while (idx >= 0) {
                val end = idx + token.length
                if (claimed.none { idx <= it.last && it.first < end }) {
                    claimed += idx until end
                    addStyle(
                        SpanStyle(
                            color = accent,
                            fontWeight = FontWeight.SemiBold,
                            background = if (mention.userId == currentUserId) selfHighlight else Color.Unspecified,
                        ),
                        idx,
                        end,
                    )
                }
                // Searching resumes after the match, so each occurrence is styled once and matches
                // never overlap.
                idx = base.text.indexOf(token, idx + token.length)
            }
        }
    }
}

/** Circular avatar: the name's initial on a per-name color, with the photo at [url] drawn over it when present. */
@Composable
internal fun ChatAvatar(name: String, url: String?, size: Dp = 48.dp, modifier: Modifier = Modifier) {
    val palette = listOf(
        0xFF5C6BC0, 0xFF26A69A, 0xFFEF6C00, 0xFFAB47BC,
        0xFF42A5F5, 0xFFEC407A, 0xFF7CB342, 0xFF8D6E63,
    )
    // Masking the sign bit keeps the index non-negative for negative hash codes; a hash of -5
    // becomes 2147483643, and 2147483643 % 8 picks color 3.
    val bg = Color(palette[(name.hashCode() and 0x7fffffff) % palette.size])
    Box(modifier.size(size).clip(CircleShape).background(bg), contentAlignment = Alignment.Center) {
        // Locale.ROOT keeps the initial's casing independent of the device language; a blank name
        // shows "?".
        Text(
            name.trim().take(1).uppercase(Locale.ROOT).ifEmpty { "?" },
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // The Box draws children in order, so the photo covers the initial, which stays visible
        // while the photo loads.
        if (!url.isNullOrBlank()) {
            // Cache entries are keyed on the URL without its query string.
            val cacheKey = "chat-avatar:" + url.substringBefore('?')
            // The request still fetches the full URL with its query string; only the cache keys
            // drop it.
            AsyncImage(
                model = ImageRequest.Builder(LocalPlatformContext.current)
                    .data(url)
                    .memoryCacheKey(cacheKey)
                    .diskCacheKey(cacheKey)
                    .build(),
                contentDescription = null,
                modifier = Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
