package app.attendance.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import staff.ui.StaffInk

// Rows the attendance, HR, accounts and pay screens share.

/** A row: something before, a title with a softer line under it, something after. */
@Composable
fun TitleRow(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    maxLines: Int = 2,
    maxTitleLines: Int = 1,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = leading,
    trailingIcon: (@Composable () -> Unit)? = trailing,
    trailingContent: (@Composable () -> Unit)? = trailingIcon,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        leadingIcon?.invoke()
        Column(Modifier.weight(1f)) {
            Text(
                title,
                fontWeight = FontWeight.SemiBold,
                maxLines = maxTitleLines,
                overflow = TextOverflow.Ellipsis,
            )
            if (!subtitle.isNullOrBlank()) {
                Text(subtitle, color = StaffInk.soft, fontSize = 13.sp, maxLines = maxLines, overflow = TextOverflow.Ellipsis)
            }
        }
        trailingContent?.invoke()
    }
}

/** Shown above data kept from an earlier load when the newest could not be had. */
@Composable
fun StaleLine(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.onSurface.copy(0.06f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.CloudOff, contentDescription = null, modifier = Modifier.size(15.dp), tint = StaffInk.soft)
        Spacer(Modifier.width(8.dp))
        Text("No connection: showing what is saved", color = StaffInk.soft, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
