package app.navigation

import M.e_2
import M.m
import M.o
import P.A
import P.B
import P.R_2
import P.V_2
import P.aB_2
import P.aE_2
import P.aI
import P.aT_2
import P.ag
import P.am_2
import P.ap_2
import P.aw_2
import P.ax_2
import P.bB_2
import P.bC_2
import P.bE
import P.bI
import P.bK
import P.bX
import P.bb
import P.bq_2
import P.ce
import P.j_2
import P.r_2
import P.v_2
import P.x_2
import aQ.l_2
import bf.u
import bk.s_2
import com.selvario.reels.AppLink
import com.selvario.reels.ShellButton
import com.selvario.reels.ShellTopBar
import com.selvario.components.image.ImageView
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

    // Keeps only the first word of the trimmed name, and null when nothing is left, so "  Asha Rao
    // " gives "Asha" and "   " gives null.
    val firstName = name?.trim()?.substringBefore(' ')?.takeIf { it.isNotBlank() }
    // With no first name, "Hi {name}," becomes "Hi ,", the regex drops the space before the comma,
    // and trimEnd removes the trailing comma, giving "Hi". A template that ends up blank also
    // falls back to "Hi".
    val greeting = top.c()
        .replace("{name}", firstName ?: "")
        .replace(Regex("""\s+,"""), ",")
        .trim()
        .trimEnd(',')
        .ifBlank { "Hi" }

    Row(
        modifier
            .fillMaxWidth()
            .background(colors.n())
            .padding(start = 14.dp, end = 6.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (top.b()) {
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(colors.h())
                    .clickable(onClick = onAvatar),
                contentAlignment = Alignment.Center,
            ) {
                // Without an avatar URL the circle shows the uppercased first letter of the first
                // name, or "S" when there is no name.
                if (!avatar.isNullOrBlank()) {
                    ImageView(avatar, Modifier.size(40.dp).clip(CircleShape), null, l_2.a.a())
                } else {
                    Text(
                        (firstName ?: "S").take(1).uppercase(),
                        color = colors.i(),
                        fontWeight = u.a.i(),
                        style = MaterialTheme.typography.h(),
                    )
                }
            }
        }
        // The 10dp side padding only applies when the avatar circle is shown. Otherwise the text
        // starts at the row's own 14dp start padding.
        Column(
            Modifier
                .weight(1f)
                .padding(horizontal = if (top.b()) 10.dp else 0.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                greeting,
                color = colors.o(),
                fontWeight = u.a.h(),
                overflow = s_2.a.b(),
                maxLines = 1,
                style = MaterialTheme.typography.h(),
            )
            if (top.d().isNotBlank()) {
                Text(
                    top.d(),
                    color = colors.s(),
                    overflow = s_2.a.b(),
                    maxLines = 1,
                    style = MaterialTheme.typography.l(),
                )
            }
        }
        top.e().forEach { button ->
            val count = badge(button)
            Box(
                Modifier
                    .widthIn(min = 44.dp)
                    .size(44.dp)
                    .clip(CircleShape)
                    .clickable { onButton(button) },
                contentAlignment = Alignment.Center,
            ) {
                // Zero or negative counts draw the bare icon with no badge.
                if (count > 0) {
                    // Counts above 99 show "99+", so the badge text never grows past three
                    // characters.
                    BadgedBox(badge = { Badge { Text(if (count > 99) "99+" else count.toString()) } }) {
                        Icon(iconFor(button.b()), button.a(), tint = colors.o())
                    }
                } else {
                    Icon(iconFor(button.b()), button.a(), tint = colors.o())
                }
            }
        }
    }
}

/**
 * Unrecognised keys fall back to a default icon rather than failing, so any server-sent key still
 * renders.
 */
fun iconFor(key: String): ImageVector = when (key) {
    "search" -> bB_2.a(K.a.d_2.a)
    "bell" -> aT_2.a(K.a.d_2.a)
    "home" -> ap_2.a(K.a.d_2.a)
    "library" -> aE_2.a(K.a.d_2.a)
    "reels" -> bI.a(K.a.d_2.a)
    "audio" -> am_2.a(K.a.d_2.a)
    "chat" -> e_2.a(K.a.a_2.b.a)
    "person" -> bb.a(K.a.d_2.a)
    "book" -> m.a(K.a.a_2.b.a)
    "star" -> bK.a(K.a.d_2.a)
    "cart" -> bE.a(K.a.d_2.a)
    "info" -> aw_2.a(K.a.d_2.a)
    "video" -> bX.a(K.a.d_2.a)
    "chart" -> ax_2.a(K.a.d_2.a)
    "trophy" -> V_2.a(K.a.d_2.a)
    "download" -> R_2.a(K.a.d_2.a)
    "settings" -> bC_2.a(K.a.d_2.a)
    "mail" -> aI.a(K.a.d_2.a)
    "call" -> x_2.a(K.a.d_2.a)
    "whatsapp" -> ce.a(K.a.d_2.a)
    "calendar" -> v_2.a(K.a.d_2.a)
    "gift" -> A.a(K.a.d_2.a)
    "receipt" -> o.a(K.a.a_2.b.a)
    "test" -> bq_2.a(K.a.d_2.a)
    "sparkles" -> j_2.a(K.a.d_2.a)
    "heart" -> ag.a(K.a.d_2.a)
    "bookmark" -> r_2.a(K.a.d_2.a)
    "category" -> B.a(K.a.d_2.a)
    else -> aB_2.a(K.a.d_2.a)
}

// Link types that switch to a top-level tab.
val tabIds = setOf("HOME", "LIBRARY", "REELS", "AUDIO", "CHATS", "NOTIFICATIONS", "PROFILE")

// Returns false when the link type is unknown or its required id or target is missing.
fun handleAppLink(link: AppLink, callbacks: NavigationCallbacks): Boolean {
    // A blank id or target counts as missing, so it fails the same checks as null.
    val id = link.b()?.takeIf { it.isNotBlank() }
    val target = link.c()?.takeIf { it.isNotBlank() }
    // A missing id or target makes "?: return false" exit the whole function with false, even from
    // inside runCatching, because it is inline. Exceptions thrown by callbacks.uri are swallowed,
    // and the function still returns true.
    when (link.a()) {
        in tabIds -> callbacks.tab(link.a())
        "REEL" -> callbacks.reel(id ?: return false)
        "CATEGORY" -> callbacks.category(link.d().orEmpty(), id ?: return false)
        "COURSE" -> callbacks.course(id ?: return false, false)
        "PACKAGE" -> callbacks.course(id ?: return false, true)
        "TRANSACTIONS" -> callbacks.transactions()
        "DOWNLOADS" -> callbacks.downloads()
        "WHATSAPP" -> runCatching { callbacks.uri("https://wa.me/${(target ?: return false).filter(Char::isDigit)}") }
        "CALL" -> runCatching { callbacks.uri("tel:${target ?: return false}") }
        "EMAIL" -> runCatching { callbacks.uri("mailto:${target ?: return false}") }
        "EXTERNAL_LINK" -> runCatching { callbacks.uri(target ?: return false) }
        "OFFICE_CHAT" -> callbacks.tab("CHATS")
        "EDIT_PROFILE" -> callbacks.editProfile()
        "SEARCH" -> callbacks.search()
        "PROGRESS" -> callbacks.progress()
        "CALENDAR" -> callbacks.calendar()
        "RESULTS" -> callbacks.results()
        "PRACTICE_TESTS" -> callbacks.practiceTests()
        "ASK_AI" -> callbacks.askAi()
        else -> return false
    }
    return true
}
