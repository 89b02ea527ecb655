/*
 * Shows a disclaimer card followed by tappable labels that open external pages. A private list of
 * label and URL pairs drives the link rows. Each entry becomes one centered text whose click
 * handler passes its URL to the URI handler taken from the composition. Beyond the remembered
 * click lambdas, the composable keeps no state of its own.
 */
package auth.govexam

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selvario.components.text.AppText

/**
 * Pairs a link's visible text with the address opened on tap; as a data class, entries with equal
 * fields compare equal, which matters where it serves as a remember key.
 */
private data class GovExamSource(
    val label: String,
    val url: String
)

/**
 * List order is display order, and each added entry yields one more clickable row.
 */
private val sources =
    listOf(
        GovExamSource("Public Service Commission — psc.gov.np", "https://www.psc.gov.np"),
        GovExamSource("Teacher Service Commission — tsc.gov.np", "https://www.tsc.gov.np")
    )

/** Disclaimer plus links that open the official PSC / TSC pages. */
@Composable
fun GovExamSourcesLinks(modifier: Modifier = Modifier) {
    /**
     * Read during composition so every link uses the handler supplied by the current platform.
     */
    val uriHandler = LocalUriHandler.current
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .background(
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                    RoundedCornerShape(12.dp)
                )
                .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null contentDescription makes screen readers skip the icon. The top padding lines
            // it up with the first text line, since the row aligns to the top.
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.padding(top = 2.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            AppText(
                text =
                    "Acme Learning is not a government app and is not affiliated with, " +
                        "endorsed by, or representing any government body. All notes, " +
                        "materials, and questions here are created by Acme Learning's own " +
                        "teachers for practice purposes only — this app does not publish " +
                        "official notices, results, or government services.",
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Start,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        AppText(
            text = "For official information, visit:",
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.outline
        )
        // remember keyed on the handler and the source keeps the same lambda across
        // recompositions, so clickable gets a stable function; a new handler or entry builds a
        // fresh one.
        sources.forEach { source ->
            val onClick =
                remember(uriHandler, source) {
                    { uriHandler.openUri(source.url) }
                }
            // clickable comes before padding, so the 8 by 2 dp padding counts as part of the tap
            // area.
            AppText(
                text = source.label,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
                modifier =
                    Modifier
                        .clickable(onClick = onClick)
                        .padding(horizontal = 8.dp, vertical = 2.dp)
            )
        }
    }
}
