package app.update

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.button.AppButton
import com.selvario.components.text.AppText
import com.selvario.models.AppUpdateInfo
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AppUpdatePrompt(viewModel: AppUpdateViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // With no info nothing is drawn; the early return comes before any remember call, so the
    // remembered state starts fresh once info arrives.
    val info = state.info ?: return
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    // The update URL is only opened when the platform's updater did not start (always on desktop).
    val onUpdate: () -> Unit = remember(scope, info, uriHandler) {
        {
            scope.launch {
                // Only a false result falls through to the URL, so a true result leaves opening
                // the update entirely to UpdateAvailability.
                val launched = UpdateAvailability.isUpdateAvailable()
                if (!launched) {
                    // A null or blank URL does nothing, and runCatching swallows any failure from
                    // openUri, so a tap can end with no visible effect.
                    info.url?.takeIf { it.isNotBlank() }?.let { url ->
                        runCatching { uriHandler.openUri(url) }
                    }
                }
            }
        }
    }
    // Remembering the bound reference keeps onLater stable, so the remember keyed on it in
    // AppUpdateDialog is not rebuilt on every recomposition.
    val onLater = remember(viewModel) { viewModel::skip }

    AppUpdateDialog(info, onUpdate, onLater)
}

@Composable
private fun AppUpdateDialog(info: AppUpdateInfo, onUpdate: () -> Unit, onLater: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    val mandatory = info.isMandatory
    // A mandatory prompt ignores every dismiss request, so it stays up until state.info becomes
    // null.
    val onDismiss: () -> Unit = remember(mandatory, onLater) { { if (!mandatory) onLater() } }
    // Clicks outside never dismiss, even when optional. Turning off the platform width lets the
    // Surface's 24dp side padding set the dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = !mandatory,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .heightIn(max = 420.dp),
            shape = RoundedCornerShape(28.dp),
            color = colors.surfaceContainerHigh,
            tonalElevation = 6.dp,
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(68.dp)
                        .clip(CircleShape)
                        .background(colors.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Rounded.SystemUpdate,
                        contentDescription = null,
                        modifier = Modifier.size(34.dp),
                        tint = colors.onPrimaryContainer,
                    )
                }

                // The "Required update" badge and the 14dp gap above it appear only for mandatory
                // updates.
                if (mandatory) {
                    Spacer(modifier = Modifier.height(14.dp))
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(colors.errorContainer)
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                    ) {
                        AppText(
                            text = "Required update",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = colors.onErrorContainer,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                AppText(
                    text = info.title.ifBlank { "A new version is available" },
                    style = MaterialTheme.typography.titleLarge.copy(
                        color = colors.onSurface,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(8.dp))

                AppText(
                    text = info.message.ifBlank {
                        // The fallback message depends on whether the update is mandatory, and is
                        // used only when the supplied message is blank.
                        if (mandatory) "Please update to keep using the app."
                        else "Update to get the latest classes, fixes and features."
                    },
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = colors.onSurfaceVariant,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 22.sp,
                    ),
                    textAlign = TextAlign.Center,
                )

                // The whole "What's new" block, header included, is left out when there are no
                // changes.
                if (info.changes.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(18.dp))
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(colors.surfaceContainer)
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        AppText(
                            text = "What's new",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = colors.onSurfaceVariant,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 0.6.sp,
                            ),
                        )
                        info.changes.forEach { change ->
                            Row(
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Top alignment plus the 2dp offset keeps the bullet beside the
                                // first line when a change wraps onto several lines.
                                Icon(
                                    imageVector = Icons.Rounded.CheckCircle,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .padding(top = 2.dp)
                                        .size(18.dp),
                                    tint = colors.primary,
                                )
                                Spacer(modifier = Modifier.width(10.dp))
                                AppText(
                                    text = change,
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        color = colors.onSurface,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium,
                                        lineHeight = 20.sp,
                                    ),
                                )
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))

                // onUpdate never calls the view model, so tapping here does not close the dialog
                // by itself.
                AppButton(
                    text = "Update now",
                    onClick = onUpdate,
                )

                // A mandatory prompt has no Later button; together with the ignored dismiss, the
                // user cannot close it.
                if (!mandatory) {
                    Spacer(modifier = Modifier.height(4.dp))
                    TextButton(
                        onClick = onLater,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            text = "Later",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
