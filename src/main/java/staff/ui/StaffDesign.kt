/*
 * Provides the shared staff-screen pieces, from cards and buttons to empty states, labels and a
 * page frame with optional pull-to-refresh. Colours come from StaffInk or the theme, and
 * Color.Unspecified always means fall back to a default. Several functions take alias parameters
 * whose defaults chain to one another, so callers may pass either name, and only the last one in
 * the chain is drawn.
 */
package staff.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The staff design kit that the HR, attendance, accounts, payroll, calls and office screens share.

/** A rounded card on the staff card colour; clickable when onClick is given. */
@Composable
fun staffCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    elevation: Dp = 0.dp,
    padding: Dp = 16.dp,
    corner: Dp = 16.dp,
    pad: Dp = padding,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape serves the clip and the Surface, so the click ripple stays inside the rounded
    // corners.
    val shape = RoundedCornerShape(corner)
    // elevation becomes the shadow; the 1 dp hairline border is always drawn.
    Surface(
        modifier = modifier.clip(shape).then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = shape,
        color = StaffInk.card,
        shadowElevation = elevation,
        border = BorderStroke(1.dp, StaffInk.hairline),
    ) {
        // Only pad sets the inner spacing; padding matters only as pad's default, so when both are
        // passed pad wins.
        Column(Modifier.padding(pad), content = content)
    }
}

/** The filled action button; shows a small spinner and ignores taps while busy. */
@Composable
fun staffButton(
    label: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    busy: Boolean = false,
    enabled: Boolean = true,
    backgroundColor: Color = Color.Unspecified,
    text: String = label,
) {
    // Color.Unspecified, the default, means the theme's primary colour.
    val container = if (backgroundColor == Color.Unspecified) MaterialTheme.colorScheme.primary else backgroundColor
    // busy true with enabled true still gives enabled false, so the button takes its disabled
    // colours.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled && !busy,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = container),
    ) {
        if (busy) {
            // The spinner replaces icon and text, at the icon's 18 dp.
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
        } else {
            if (icon != null) {
                Icon(icon, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
            }
            // text defaults to label, so passing either works; text wins when both are given.
            Text(text)
        }
    }
}

/** staffButton with the icon second and the click as trailing lambda. */
@Composable
fun staffButton(
    label: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    onClick: () -> Unit,
) {
    // Always enabled; label is drawn because the other overload's text defaults to it.
    staffButton(label = label, onClick = onClick, modifier = modifier, icon = icon, busy = busy, enabled = true)
}

/** The outlined, quieter button beside staffButton. */
@Composable
fun staffQuietButton(
    label: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
    text: String = label,
    icon: ImageVector? = leadingIcon,
    ink: Color = color,
) {
    // ink defaults to color; an unspecified ink falls back to the theme's primary for icon and
    // text.
    val content = if (ink == Color.Unspecified) MaterialTheme.colorScheme.primary else ink
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, StaffInk.hairline),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = content),
    ) {
        // icon defaults to leadingIcon, so either name puts an 18 dp icon before the text.
        if (icon != null) {
            Icon(icon, null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text)
    }
}

/** Empty or failed state: an icon in a soft patch, a title and a line under it. */
@Composable
fun staffEmpty(
    icon: ImageVector,
    title: String,
    body: String? = null,
    modifier: Modifier = Modifier,
    message: String? = body,
    detail: String? = message,
    hint: String? = detail,
) {
    // Only hint is drawn; it defaults through detail and message to body, so any of the four
    // supplies the line, with hint winning over detail, detail over message and message over body
    // when several are passed.
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 32.dp, horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The patch is 48 dp in StaffInk.soft, the same colour as the line under the title.
        iconPatch(icon = icon, color = StaffInk.soft, size = 48.dp)
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        // A null or blank line is left out, leaving icon and title alone.
        if (!hint.isNullOrBlank()) {
            Text(hint, color = StaffInk.soft, fontSize = 13.sp, textAlign = TextAlign.Center)
        }
    }
}

/** Empty state without an icon. */
@Composable
fun staffEmpty(
    title: String,
    body: String? = null,
    modifier: Modifier = Modifier,
    message: String? = body,
) {
    // Same layout and spacing as the icon form, without the patch; message defaults to body.
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 32.dp, horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        if (!message.isNullOrBlank()) {
            Text(message, color = StaffInk.soft, fontSize = 13.sp, textAlign = TextAlign.Center)
        }
    }
}

/** A list section title, optionally with something before and after it. */
@Composable
fun sectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = 13.sp,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // 16 dp above and 6 dp below the row, with 8 dp between its items.
    Row(
        modifier = modifier.fillMaxWidth().padding(top = 16.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // leading and trailing are optional and take no place in the row when null.
        leading?.invoke()
        // Weight 1 gives the title all the room left, so trailing sits at the row's end; an
        // unspecified colour falls back to StaffInk.soft.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = if (color == Color.Unspecified) StaffInk.soft else color,
            fontSize = fontSize,
            fontWeight = FontWeight.SemiBold,
        )
        trailing?.invoke()
    }
}

/** An icon on a round patch of its own colour. */
@Composable
fun iconPatch(
    icon: ImageVector,
    color: Color,
    size: Dp = 40.dp,
    modifier: Modifier = Modifier,
) {
    // Clipped to a circle before the fill, so the fill is round; the fill is the colour at 14%
    // alpha.
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(color.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is 55% of the patch: 40 dp gives 22 dp.
        Icon(icon, null, Modifier.size(size * 0.55f), tint = color)
    }
}

/** Painter form of iconPatch. */
@Composable
fun iconPatch(
    painter: Painter,
    color: Color,
    size: Dp = 40.dp,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(color.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) {
        // Same sizing as the vector form: 48 dp gives 26.4 dp.
        Icon(painter, null, Modifier.size(size * 0.55f), tint = color)
    }
}

/** A short soft note (load failures, hints); [err] draws it in the failure colour. */
@Composable
fun staffNote(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = 13.sp,
    textAlign: TextAlign? = null,
    err: Boolean = false,
) {
    // An explicit color wins; otherwise err picks StaffInk.back, and a plain note uses
    // StaffInk.soft.
    Text(
        text,
        modifier = modifier.padding(vertical = 8.dp),
        color = if (color != Color.Unspecified) color else if (err) StaffInk.back else StaffInk.soft,
        fontSize = fontSize,
        textAlign = textAlign,
    )
}

/** A small coloured label. */
@Composable
fun staffChip(
    text: String = "",
    color: Color = MaterialTheme.colorScheme.primary,
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    contentColor: Color = color,
    fontSize: TextUnit = 12.sp,
    label: String = text,
    tint: Color = Color.Unspecified,
) {
    // tint, when given, is both the fill's hue and the ink.
    val fill = if (tint == Color.Unspecified) color else tint
    // Without tint, ink is contentColor, which itself defaults to color.
    val ink = if (tint == Color.Unspecified) contentColor else tint
    // RoundedCornerShape(50) rounds every corner by half, a pill; the fill is at 12% alpha.
    Row(
        modifier = modifier.clip(RoundedCornerShape(50)).background(fill.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(14.dp), tint = ink)
            Spacer(Modifier.width(4.dp))
        }
        // label defaults to text, so either name sets the words.
        Text(label, color = ink, fontSize = fontSize, fontWeight = FontWeight.Medium)
    }
}

/** A staff screen: top bar with back arrow and title, pull-to-refresh when onRefresh is given. */
@Composable
fun staffPage(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    isRefreshing: Boolean = false,
    refreshing: Boolean = isRefreshing,
    onRefresh: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // refreshing defaults to isRefreshing, and only refreshing reaches the indicator, so either
    // name may be passed.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
                actions = actions,
            )
        },
    ) { padding ->
        if (onRefresh != null) {
            // The refresh box fills the space under the bar; both branches hand the Scaffold's
            // padding to content, which must apply it itself.
            PullToRefreshBox(isRefreshing = refreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
                content(padding)
            }
        } else {
            content(padding)
        }
    }
}
