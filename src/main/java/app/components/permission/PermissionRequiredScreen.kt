/*
 * Renders a screen that lists the required permissions, asks for the missing ones on entry, and
 * shows each one's live status with an action. Permission names come in as strings and are turned
 * into PermissionType values. Statuses come from PermissionStatusSource.statuses, collected as
 * Compose state, so every row and the Continue button recompose when that map changes. Once every
 * listed type is GRANTED, onCheckAgain fires by itself. The same callback is also wired to the
 * Continue button, which is enabled only in that state. Private helpers map each type to its icon,
 * label, description and request call.
 */
package app.components.permission

import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import permissions.PermissionRequester
import permissions.PermissionStatus
import permissions.PermissionStatusSource
import permissions.PermissionType

@Composable
fun PermissionRequiredScreen(
    required: List<String>,
    onCheckAgain: () -> Unit,
) {
    val scope = rememberCoroutineScope()

    // Each name is uppercased and passed to valueOf, so "camera" becomes CAMERA. A name with no
    // matching constant makes valueOf throw, which runCatching turns into null, so that name is
    // dropped. Because the list is keyed on required, it is rebuilt only when that list changes.
    val permissionTypes =
        remember(required) {
            required.mapNotNull { name ->
                runCatching { PermissionType.valueOf(name.uppercase()) }.getOrNull()
            }
        }

    // This effect is keyed on the parsed list, so the missing permissions are requested once per
    // distinct list rather than on every recomposition. An empty list skips the request entirely.
    LaunchedEffect(permissionTypes) {
        if (permissionTypes.isNotEmpty()) {
            PermissionStatusSource.requestMissing(permissionTypes)
        }
    }

    val statuses by PermissionStatusSource.statuses.collectAsState()
    // A type with no entry in the map is counted as not granted. An empty list gives false, so an
    // empty or fully unrecognised input never enables Continue or triggers the automatic callback.
    val allGranted = permissionTypes.isNotEmpty() && permissionTypes.all { statuses[it] == PermissionStatus.GRANTED }

    // This effect restarts only when allGranted changes, so onCheckAgain runs once per switch to
    // true. That includes the first composition if everything is already granted. It does not run
    // again on every recomposition.
    LaunchedEffect(allGranted) {
        if (allGranted) onCheckAgain()
    }

    Scaffold { paddingValues ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(horizontal = 32.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = "Permissions Required",
                style = MaterialTheme.typography.titleLarge,
            )

            Spacer(Modifier.height(8.dp))

            Text(
                text = "A few permissions are needed before you can continue.",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.height(24.dp))

            permissionTypes.forEach { type ->
                val status = statuses[type] ?: PermissionStatus.NOT_REQUESTED
                PermissionRow(
                    type = type,
                    status = status,
                    onGrant = { requestPermission(scope, type) },
                    onOpenSettings = { PermissionRequester.checkPermission(type) },
                )
                Spacer(Modifier.height(20.dp))
            }

            Spacer(Modifier.height(8.dp))

            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // The button calls the same onCheckAgain that the effect above calls
                // automatically.
                Button(onClick = onCheckAgain, enabled = allGranted, content = PermissionRequiredSingletons.continueButtonLambda)
            }
        }
    }
}

@Composable
private fun PermissionRow(
    type: PermissionType,
    status: PermissionStatus,
    onGrant: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = permissionIcon(type),
            contentDescription = permissionLabel(type),
            tint =
                when (status) {
                    // This green matches the tint of the checkmark in the trailing slot, so a
                    // granted row reads as one colour.
                    PermissionStatus.GRANTED -> Color(0xFF2E7D32)
                    PermissionStatus.DENIED -> MaterialTheme.colorScheme.error
                    else -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                },
            modifier = Modifier.size(36.dp),
        )
        Spacer(Modifier.width(16.dp))
        // With weight(1f), the text column takes whatever width the icon and the action do not.
        // This keeps the trailing button at the right edge even when the description is long.
        Column(Modifier.weight(1f)) {
            Text(
                permissionLabel(type),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                permissionDescription(type),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.width(16.dp))
        // Every status other than GRANTED and DENIED, including NOT_REQUESTED, falls to the else
        // branch and gets the Grant button.
        when (status) {
            PermissionStatus.GRANTED -> {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = "Granted",
                    modifier = Modifier.size(28.dp),
                    tint = Color(0xFF2E7D32),
                )
            }
            PermissionStatus.DENIED -> {
                // A denied row does not request again here. It calls
                // PermissionRequester.checkPermission for the type instead.
                OutlinedButton(
                    onClick = onOpenSettings,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    content = PermissionRequiredSingletons.allowFromSettingsButtonLambda,
                )
            }
            else -> {
                Button(onClick = onGrant, content = PermissionRequiredSingletons.grantButtonLambda)
            }
        }
    }
}

// Material icon shown for each permission type.
private fun permissionIcon(type: PermissionType): ImageVector =
    when (type) {
        PermissionType.CAMERA -> Icons.Filled.Videocam
        PermissionType.MICROPHONE -> Icons.Filled.Mic
        PermissionType.LOCATION -> Icons.Filled.LocationOn
    }

/**
 * The label serves both as the row title and as the icon's contentDescription.
 */
private fun permissionLabel(type: PermissionType): String =
    when (type) {
        PermissionType.CAMERA -> "Camera"
        PermissionType.MICROPHONE -> "Microphone"
        PermissionType.LOCATION -> "Location"
    }

private fun permissionDescription(type: PermissionType): String =
    when (type) {
        PermissionType.CAMERA -> "Camera access is required for live proctoring during sessions."
        PermissionType.MICROPHONE -> "Microphone access is required for audio monitoring during sessions."
        PermissionType.LOCATION -> "Location is used to confirm you're accessing content from an approved area."
    }

/**
 * The when covers all three types, so adding a type will not compile until it gets a request call
 * here. The request's result is not read in this file. The row changes only when the collected
 * statuses map changes.
 */
private fun requestPermission(
    scope: CoroutineScope,
    type: PermissionType,
) {
    scope.launch {
        when (type) {
            PermissionType.CAMERA -> PermissionRequester.requestCamera()
            PermissionType.MICROPHONE -> PermissionRequester.requestMicrophone()
            PermissionType.LOCATION -> PermissionRequester.requestLocation()
        }
    }
}
