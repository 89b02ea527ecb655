/*
 * Shows a support contact card built from an ErrorDataResponse, and shows nothing at all when that
 * response is null. The card holds a fixed heading and a description sentence, then the
 * organization name and a joined address line when present, then a row of action buttons for
 * phone, email and website. Each button appears only when its field is non-blank. Its click goes
 * through a private helper that builds a URI and passes it to the UriHandler read once from
 * LocalUriHandler during composition and captured in each click lambda.
 */
package com.selvario

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Phone
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvario.components.text.STextView
import com.selvario.models.ErrorDataResponse

@Composable
fun SupportContactCard(
    errorData: ErrorDataResponse?,
    modifier: Modifier = Modifier
) {
    // Returning before anything is emitted means a null response leaves no trace in the layout,
    // not even the outer card, and the caller's modifier goes unused.
    if (errorData == null) return

    val uriHandler = LocalUriHandler.current

    // listOfNotNull drops null lines and the filter drops blank ones, so only real parts get
    // joined. Lines "Line A" and " " give "Line A", and two nulls give "", which hides the address
    // row below.
    val addressLine = listOfNotNull(
        errorData.addressLine1,
        errorData.addressLine2
    ).filter { it.isNotBlank() }.joinToString(", ")

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant
            .copy(alpha = 0.35f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            STextView(
                text = "We're Here to Support You",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )

            // With an organization name the text reads "Our team at <name> is committed…", and
            // otherwise "Our team is committed…". The trailing space in the first appended
            // sentence separates it from the second.
            val description = buildString {
                append("Our team")
                if (!errorData.organizationName.isNullOrBlank()) {
                    append(" at ${errorData.organizationName}")
                }
                append(
                    " is committed to resolving this issue as quickly as possible. "
                )
                append(
                    "Please feel free to reach out to us through any of the channels below, and we will be glad to assist you."
                )
            }

            STextView(
                text = description,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
            )
            // The extra 4 dp gap is added only when at least one of the two blocks below will
            // render, so a card with neither keeps just the column's 6 dp spacing.
            if (!errorData.organizationName.isNullOrBlank() || addressLine.isNotBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
            }

            if (!errorData.organizationName.isNullOrBlank()) {
                // The outer check already excludes null and blank values, and let re-reads the
                // nullable property to get a non-null value for the text.
                errorData.organizationName?.let {
                    STextView(
                        text = it,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }

            if (addressLine.isNotBlank()) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.LocationOn,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                            .copy(alpha = 0.6f)
                    )
                    STextView(
                        text = addressLine,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface
                            .copy(alpha = 0.6f)
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Each shown button gets weight 1f, so the buttons split the row width equally, less
            // the 8 dp gaps. Three buttons take a third each, and one fills the row. If all three
            // fields are blank the row stays empty, but the 8 dp spacer above still renders.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                if (!errorData.phone.isNullOrBlank()) {
                    SupportActionButton(
                        icon = Icons.Default.Phone,
                        label = "Call",
                        onClick = {
                            openDialer(uriHandler, errorData)
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
                if (!errorData.email.isNullOrBlank()) {
                    SupportActionButton(
                        icon = Icons.Default.Email,
                        label = "Email",
                        onClick = {
                            openEmail(uriHandler, errorData)
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
                if (!errorData.website.isNullOrBlank()) {
                    SupportActionButton(
                        icon = Icons.Default.Language,
                        label = "Website",
                        onClick = {
                            openWebsite(errorData, uriHandler)
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * Stacks the icon above the label. The same label string is also the icon's content description,
 * and the caller's modifier, which carries the row weight, goes to the outer button.
 */
@Composable
private fun SupportActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    FilledTonalButton(
        onClick = onClick,
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp)
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.height(4.dp))
            STextView(
                text = label,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

private fun openWebsite(errorData: ErrorDataResponse, uriHandler: UriHandler) {
    val website = errorData.website?.let {
        if (it.startsWith("http")) it else "https://$it"
    }
    website?.let { uriHandler.openUri(it) }
}

/**
 * The phone value is placed after "tel:" exactly as stored, with no trimming. The card calls this
 * only when the phone is non-blank.
 */
private fun openDialer(uriHandler: UriHandler, errorData: ErrorDataResponse) {
    uriHandler.openUri("tel:${errorData.phone}")
}

/**
 * As with the dialer, the stored email is appended to "mailto:" unchanged, and this runs only when
 * the email is non-blank.
 */
private fun openEmail(uriHandler: UriHandler, errorData: ErrorDataResponse) {
    uriHandler.openUri("mailto:${errorData.email}")
}
