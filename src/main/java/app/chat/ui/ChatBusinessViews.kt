/*
 * Renders the chat pieces for business and office conversations: a verified badge, reply buttons
 * and an option-list sheet under a message, a business profile screen with contact rows, and a row
 * that hands the chat to the office. Data comes in as ChatMessage and ChatBusiness values and
 * leaves only through callbacks (onPick, onClick) or, for contact links, through the platform
 * UriHandler wrapped by openSafely. The sheet's open flag and the hours expand flag are the only
 * state, each remembered locally by the composable that owns it. formatTime turns the stored
 * "HH:mm" strings into 12-hour text for the hours list.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatBusiness
import com.selvario.chat.ChatMessage
import java.net.URLEncoder

/** The office badge shown next to the institute's name. */
@Composable
fun OfficeBadge(size: Dp = 16.dp, modifier: Modifier = Modifier) {
    // The caller's modifier comes before size, so whatever the caller adds is applied first and
    // the icon still ends up at the given size, 16dp unless told otherwise.
    Icon(
        Icons.Filled.Verified,
        contentDescription = "The institute",
        modifier = modifier.size(size),
        tint = Color(0xFF1D9BF0)
    )
}

/** Reply buttons rendered below a bubble. A button sends its label when
 *  tapped (one line, ellipsized). When the message carries an option list,
 *  one more row opens a sheet with the full list; picking an entry closes
 *  the sheet and sends the entry's title. Nothing is tappable on the
 *  user's own bubbles. */
@Composable
fun ReplyOptions(
    m: ChatMessage,
    mine: Boolean,
    onBubble: Color,
    onPick: (String) -> Unit
) {
    // Null options and options with an empty item list both count as empty, so a message with
    // neither buttons nor list items renders nothing at all, not even the top padding.
    if (m.repliesHidden || (m.buttons.isEmpty() && m.options?.items.isNullOrEmpty())) return
    // The sheet flag lives only in this composable, so it resets to closed whenever the composable
    // leaves composition.
    val legendOpen = remember { mutableStateOf(false) }
    // On the user's own bubbles the labels are drawn in the bubble's text color at 55% alpha,
    // which marks them as inert; on other bubbles they use the theme's primary color.
    val col = if (mine) onBubble.copy(alpha = 0.55f) else MaterialTheme.colorScheme.primary
    Column(modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
        // Every button gets its own divider above it, so the first button is also set apart from
        // the bubble's text.
        m.buttons.forEach { button ->
            HorizontalDivider(color = onBubble.copy(alpha = 0.12f))
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
                    .clickable(enabled = !mine) { onPick(button.label) }
                    .padding(vertical = 10.dp)
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.Reply,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = col
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    button.label,
                    color = col,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
        // Optional list: a single row that opens the full list in a sheet.
        val list = m.options?.takeIf { it.items.isNotEmpty() }
        // This is the same non-empty test as the early return, so the list row appears exactly
        // when there are entries to show.
        if (list != null) {
            HorizontalDivider(color = onBubble.copy(alpha = 0.12f))
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
                    .clickable(enabled = !mine) { legendOpen.value = true }
                    .padding(vertical = 10.dp)
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.List,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = col
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    list.title,
                    color = col,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            if (legendOpen.value) {
                // At most the first 80 characters of the message text are passed on; shorter text
                // is passed whole.
                ChatSheet(list.title, { legendOpen.value = false }, m.text.take(80)) {
                    // The column scrolls, so a long list stays reachable inside the sheet.
                    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                        list.items.forEach { option ->
                            ListItem(
                                headlineContent = { Text(option.title, fontWeight = FontWeight.Medium) },
                                modifier = Modifier.clickable {
                                    // The sheet is closed before the title is sent, so one tap
                                    // both dismisses the sheet and delivers the choice.
                                    legendOpen.value = false
                                    onPick(option.title)
                                },
                                supportingContent = option.description?.let { desc -> @Composable { Text(desc) } },
                                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
                            )
                            HorizontalDivider(Modifier.padding(start = 16.dp))
                        }
                    }
                }
            }
        }
    }
}

/** What a business card becomes. One screen: name, description, hours,
 *  address, phone, email, site. Each contact line opens its link when tapped. */
@Composable
fun BusinessProfile(b: ChatBusiness) {
    // The handler is read here during composition because click lambdas are not composable and
    // cannot read a CompositionLocal themselves.
    val uri = LocalUriHandler.current
    val colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    Column(modifier = Modifier.fillMaxWidth()) {
        // The name row is skipped when blank, but the description row below only checks for null,
        // so an empty description string still shows an empty row.
        if (b.name.isNotBlank()) {
            ListItem(
                headlineContent = { Text(b.name) },
                leadingContent = { Icon(Icons.Filled.Business, contentDescription = null) },
                colors = colors
            )
        }
        b.description?.let {
            ListItem(
                headlineContent = { Text(it) },
                leadingContent = { Icon(Icons.Filled.Info, contentDescription = null) },
                colors = colors
            )
        }
        // Hours are listed only for a full weekly schedule.
        if (b.hours.size == 7) {
            // Collapsed by default; each tap on the row flips it. Because it is remembered inside
            // this branch, it starts collapsed again if the schedule stops having seven entries
            // and later returns.
            val hours = remember { mutableStateOf(false) }
            ListItem(
                headlineContent = {
                    Text(
                        text = if (b.openNow == true) "Open now" else "Closed now",
                        color = if (b.openNow == true) {
                            Color(0xFF1E8E3E)
                        } else {
                            MaterialTheme.colorScheme.error
                        },
                        fontWeight = FontWeight.Medium
                    )
                },
                modifier = Modifier.clickable { hours.value = !hours.value },
                supportingContent = {
                    if (hours.value) {
                        Column {
                            val days = listOf(
                                "Sunday", "Monday", "Tuesday", "Wednesday",
                                "Thursday", "Friday", "Saturday"
                            )
                            // Index 0 is Sunday, so b.hours must be ordered Sunday first. The size
                            // check above keeps every index from 0 to 6 in range.
                            days.forEachIndexed { day, name ->
                                val hour = b.hours[day]
                                Row {
                                    Text(name, modifier = Modifier.width(110.dp))
                                    // A closed day shows "Closed" without reading its opening or
                                    // closing times.
                                    Text(
                                        if (hour.isOpen) {
                                            "${formatTime(hour.opensAt)} – ${formatTime(hour.closesAt)}"
                                        } else {
                                            "Closed"
                                        }
                                    )
                                }
                            }
                        }
                    } else {
                        Text("See the hours")
                    }
                },
                leadingContent = { Icon(Icons.Filled.Schedule, contentDescription = null) },
                colors = colors
            )
        }
        // The address opens the business's own map link, falling back to a
        // plain search.
        if (b.address.isNotBlank()) {
            ListItem(
                headlineContent = { Text(b.address) },
                modifier = Modifier.clickable {
                    // A blank mapUrl falls back to a search link with the address form-encoded, e.g.
                    // "Ring Road Block A" becomes "?q=Ring+Road+Block+A".
                    val url = b.mapUrl.ifBlank {
                        "https://maps.google.com/?q=" +
                            URLEncoder.encode(b.address, "UTF-8")
                    }
                    // Whichever URL was chosen, a failure to open it leaves the screen unchanged.
                    openSafely(uri, url)
                },
                supportingContent = { Text("Get directions") },
                leadingContent = { Icon(Icons.Filled.Place, contentDescription = null) },
                colors = colors
            )
        }
        // Phone and email read the same way: a dialer or mail link
        // opened by the user's own tap.
        if (b.phone.isNotBlank()) {
            ListItem(
                headlineContent = { Text(b.phone) },
                modifier = Modifier.clickable {
                    // Only digits and '+' survive, so "+44 20 7946 0000" dials
                    // "tel:+442079460000"; a number with no digits at all yields a bare "tel:".
                    openSafely(uri, "tel:" + b.phone.filter { ch -> ch.isDigit() || ch == '+' })
                },
                supportingContent = { Text("Call") },
                leadingContent = { Icon(Icons.Filled.Phone, contentDescription = null) },
                colors = colors
            )
        }
        if (b.email.isNotBlank()) {
            ListItem(
                headlineContent = { Text(b.email) },
                modifier = Modifier.clickable {
                    // The address is appended as written, with no encoding.
                    openSafely(uri, "mailto:" + b.email)
                },
                supportingContent = { Text("Email") },
                leadingContent = { Icon(Icons.Filled.Email, contentDescription = null) },
                colors = colors
            )
        }
        if (b.website.isNotBlank()) {
            ListItem(
                headlineContent = { Text(b.website.removePrefix("https://").trimEnd('/')) },
                modifier = Modifier.clickable {
                    openSafely(uri, b.website)
                },
                supportingContent = { Text("Website") },
                leadingContent = { Icon(Icons.Filled.Language, contentDescription = null) },
                colors = colors
            )
        }
    }
}

/** "09:00" -> "9:00 AM"; a missing or unreadable hour counts as 0, missing minutes as "00". */
private fun formatTime(value: String) =
    value.split(":").let { parts ->
        val h = parts.getOrNull(0)?.toIntOrNull() ?: 0
        // Minutes are passed through as written, so "9:5" gives "9:5 AM", and anything after a
        // second colon is dropped.
        val m = parts.getOrNull(1) ?: "00"
        // Hours 0 and 12 both print as 12, so "00:15" becomes "12:15 AM" and "12:00" becomes
        // "12:00 PM"; "13:30" gives 1 and, because 13 is not below 12, "1:30 PM".
        val hour12 = if (h % 12 == 0) 12 else h % 12
        "$hour12:$m ${if (h < 12) "AM" else "PM"}"
    }

/** A single tappable row that hands the conversation to the office.
 *  [busy] disables it and shows a spinner. */
@Composable
fun OfficeRow(name: String, avatar: String?, busy: Boolean, onClick: () -> Unit) {
    // The click is disabled while busy, so repeated taps during a pending hand-off do not call
    // onClick again.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
            .clickable(enabled = !busy, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp)
    ) {
        Avatar(name, avatar, 50.dp)
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With fill set to false the name takes only the width it needs, so the badge sits
                // right after a short name, and a long name shrinks and ellipsizes instead of
                // pushing the badge off the row.
                Text(
                    name,
                    modifier = Modifier.weight(1f, fill = false),
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.width(4.dp))
                OfficeBadge()
            }
            Text(
                "Message the office: fees, admission, anything",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The spinner takes space only while busy, so the text column widens again once the
        // hand-off settles.
        if (busy) {
            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        }
    }
}

/** Opens the link; a failure to open it is ignored. */
private fun openSafely(handler: UriHandler, target: String) {
    // Every contact link in BusinessProfile goes through here; the result of runCatching is
    // dropped, so a thrown exception just means the tap does nothing.
    runCatching { handler.openUri(target) }
}
