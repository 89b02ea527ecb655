/*
 * Renders a disclaimer card with a tappable line for each fixed source, and tapping a line passes
 * that source's address to the platform URI handler. The list order is the display order, and one
 * handler, read once per composition, serves every click lambda.
 */
package app.auth.govexam

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selvario.components.text.SText
import kotlin.collections.listOf

/**
 * Created once and shared by every composition, so a new entry here becomes a new link with no
 * other change.
 */
private val govExamSources: List<GovExamSource>
  = listOf(
    GovExamSource("Public Service Commission — psc.gov.np","https://www.psc.gov.np"),
    GovExamSource("Teacher Service Commission — tsc.gov.np","https://www.tsc.gov.np"),
  )

@Composable
public fun GovExamSourcesLinks(modifier: Modifier = Modifier) {
  // A composition local can only be read in composable scope, so it is captured here rather than
  // inside the click lambda.
  val uriHandler: UriHandler = LocalUriHandler.current
  // Background is applied before padding, so the tinted rounded area also covers the 12 dp inner
  // margin.
  Column(
    modifier = modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha=0.5f),RoundedCornerShape(12.dp)).padding(12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Row(
      horizontalArrangement = Arrangement.spacedBy(6.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // A null description makes accessibility services skip the icon and read only the text. The
      // 2 dp top padding moves the icon off the row's top edge, where Top alignment would
      // otherwise place it flush.
      Icon(
        imageVector = Q.r_2.a(M.a.c.a),
        contentDescription = null,
        modifier = Modifier.padding(top = 2.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
      )
      SText(
        text = "Acme Study is not a government app and is not affiliated with, endorsed by, or representing any government body. All notes, materials, and questions here are created by Acme Study's own teachers for practice purposes only — this app does not publish official notices, results, or government services.",
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Start,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }
    SText(
      text = "For official information, visit:",
      style = MaterialTheme.typography.labelSmall,
      textAlign = TextAlign.Center,
      color = MaterialTheme.colorScheme.outline,
    )
    for (source in govExamSources) {
      // clickable comes before padding, so the padded area around the label can also be tapped.
      SText(
        text = source.label,
        modifier = Modifier.clickable {
          uriHandler.openUri(source.url)
        }.padding(horizontal = 8.dp, vertical = 2.dp),
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
      )
    }
  }
}
