/*
 * Draws the app shell's top bar from a ShellTopBar config and turns AppLink values into calls on
 * NavigationCallbacks. ShellTopBarView builds a greeting from the config's template and the user's
 * name, then shows an avatar or initial, the greeting, an optional subtitle and one icon button
 * per configured button. Badge counts come from the badge callback, and taps go back to the caller
 * through onAvatar and onButton. iconFor maps each button's icon key to a Material icon.
 * handleAppLink dispatches on the link type, and openAppLink is an extension wrapper around it.
 */
package app.navigation

import com.selvario.reels.AppLink
import com.selvario.reels.ShellButton
import com.selvario.reels.ShellTopBar
import com.selvario.components.image.SImageViewAsync
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.*
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Stateless composable: badge is called once per button on each composition, and any count of zero
 * or below shows the plain icon with no badge.
 */
@Composable
fun ShellTopBarView(
    top: ShellTopBar,
    name: String?,
    avatar: String?,
    badge: (ShellButton) -> Int,
    onAvatar: () -> Unit,
    onButton: (ShellButton) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme

    // Keeps only the first word of the trimmed name, so " Ana Maria " gives "Ana". A null, empty
    // or all-space name gives null.
    val firstName = name?.trim()?.substringBefore(' ')?.takeIf { it.isNotBlank() }
    // Fills {name} and then tidies what an empty name leaves behind. With no name, "Hi {name},
    // welcome" becomes "Hi , welcome", and the regex turns that into "Hi, welcome". "Hi {name},"
    // becomes "Hi ," then "Hi," and trimEnd makes it "Hi". A template that ends up blank falls
    // back to "Hi".
    val greeting = top.greeting
        .replace("{name}", firstName ?: "")
        .replace(Regex("""\s+,"""), ",")
        .trim()
        .trimEnd(',')
        .ifBlank { "Hi" }

    Row(
        modifier
            .fillMaxWidth()
            .background(colors.surface)
            .padding(start = 14.dp, end = 6.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // showAvatar also decides the text column's start padding further down.
        if (top.showAvatar) {
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(colors.primaryContainer)
                    .clickable(onClick = onAvatar),
                contentAlignment = Alignment.Center,
            ) {
                // A blank or null avatar URL shows the uppercased first letter of firstName, or
                // "S" when there is no name.
                if (!avatar.isNullOrBlank()) {
                    SImageViewAsync(avatar, Modifier.size(40.dp).clip(CircleShape), null, ContentScale.Crop)
                } else {
                    Text(
                        (firstName ?: "S").take(1).uppercase(),
                        color = colors.onPrimaryContainer,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
        }
        // weight(1f) makes the text column take all the width left over, which keeps the buttons
        // pushed to the end of the row.
        Column(
            Modifier
                .weight(1f)
                .padding(horizontal = if (top.showAvatar) 10.dp else 0.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                greeting,
                color = colors.onSurface,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
            // A blank subtitle leaves out the second line entirely, so the greeting sits alone.
            if (top.subtitle.isNotBlank()) {
                Text(
                    top.subtitle,
                    color = colors.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        top.buttons.forEach { button ->
            val count = badge(button)
            // Each button is a fixed 44dp circular tap target that passes its own ShellButton to
            // onButton.
            Box(
                Modifier
                    .widthIn(min = 44.dp)
                    .size(44.dp)
                    .clip(CircleShape)
                    .clickable { onButton(button) },
                contentAlignment = Alignment.Center,
            ) {
                if (count > 0) {
                    // Caps the badge label, so 7 shows "7" and 150 shows "99+".
                    BadgedBox(badge = { Badge { Text(if (count > 99) "99+" else count.toString()) } }) {
                        Icon(iconFor(button.icon), button.label, tint = colors.onSurface)
                    }
                } else {
                    Icon(iconFor(button.icon), button.label, tint = colors.onSurface)
                }
            }
        }
    }
}

/**
 * Keys are matched exactly and are case-sensitive, so "Search" or any unlisted key gets the Apps
 * icon. The "whatsapp" key uses the Forum icon.
 */
fun iconFor(key: String): ImageVector = when (key) {
    "search" -> Icons.Rounded.Search
    "bell" -> Icons.Rounded.Notifications
    "home" -> Icons.Rounded.Home
    "library" -> Icons.Rounded.LocalLibrary
    "reels" -> Icons.Rounded.VideoLibrary
    "audio" -> Icons.Rounded.Headphones
    "chat" -> Icons.AutoMirrored.Rounded.Chat
    "person" -> Icons.Rounded.Person
    "book" -> Icons.AutoMirrored.Rounded.MenuBook
    "star" -> Icons.Rounded.Star
    "cart" -> Icons.Rounded.ShoppingCart
    "info" -> Icons.Rounded.Info
    "video" -> Icons.Rounded.OndemandVideo
    "chart" -> Icons.Rounded.Insights
    "trophy" -> Icons.Rounded.EmojiEvents
    "download" -> Icons.Rounded.Download
    "settings" -> Icons.Rounded.Settings
    "mail" -> Icons.Rounded.Mail
    "call" -> Icons.Rounded.Call
    "whatsapp" -> Icons.Rounded.Forum
    "calendar" -> Icons.Rounded.CalendarMonth
    "gift" -> Icons.Rounded.CardGiftcard
    "receipt" -> Icons.AutoMirrored.Rounded.ReceiptLong
    "test" -> Icons.Rounded.Quiz
    "sparkles" -> Icons.Rounded.AutoAwesome
    "heart" -> Icons.Rounded.Favorite
    "bookmark" -> Icons.Rounded.Bookmark
    "category" -> Icons.Rounded.Category
    else -> Icons.Rounded.Apps
}

// Link types that switch to a top-level tab.
val tabIds = setOf("HOME", "LIBRARY", "REELS", "AUDIO", "CHATS", "NOTIFICATIONS", "PROFILE")

// Returns false when the link type is unknown or its required id or target is missing.
fun handleAppLink(link: AppLink, callbacks: NavigationCallbacks): Boolean {
    // Blank values count as missing, so every later `?: return false` leaves before any callback
    // runs.
    val id = link.id?.takeIf { it.isNotBlank() }
    val target = link.target?.takeIf { it.isNotBlank() }
    when (link.type) {
        in tabIds -> callbacks.goTab(link.type)
        "REEL" -> callbacks.goReel(id ?: return false)
        "CATEGORY" -> callbacks.goCategory(link.title.orEmpty(), id ?: return false)
        "COURSE" -> callbacks.goCourse(id ?: return false, false)
        "PACKAGE" -> callbacks.goCourse(id ?: return false, true)
        "TRANSACTIONS" -> callbacks.goTransactions()
        "DOWNLOADS" -> callbacks.goDownloads()
        "WHATSAPP" -> runCatching { callbacks.openUri("https://wa.me/${(target ?: return false).filter(Char::isDigit)}") }
        "CALL" -> runCatching { callbacks.openUri("tel:${target ?: return false}") }
        "EMAIL" -> runCatching { callbacks.openUri("mailto:${target ?: return false}") }
        "EXTERNAL_LINK" -> runCatching { callbacks.openUri(target ?: return false) }
        "OFFICE_CHAT" -> callbacks.goTab("CHATS")
        "EDIT_PROFILE" -> callbacks.goEditProfile()
        "SEARCH" -> callbacks.goSearch()
        "PROGRESS" -> callbacks.goProgress()
        "CALENDAR" -> callbacks.goCalendar()
        "RESULTS" -> callbacks.goResults()
        "PRACTICE_TESTS" -> callbacks.goPracticeTests()
        "ASK_AI" -> callbacks.goAskAi()
        else -> return false
    }
    // Reached for every recognised type whose required id or target was present, even when openUri
    // failed.
    return true
}

/** The same as [handleAppLink], as the screens call it on a link. */
fun AppLink.openAppLink(callbacks: NavigationCallbacks): Boolean = handleAppLink(this, callbacks)
