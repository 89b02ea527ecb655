/*
 * Shows the permissions a caller requires, each with its current state and an action, and moves on
 * once all are granted. Required names are parsed into PermissionType values, and statuses come
 * from the shared PermissionStatusHolder flow, so the rows and the Continue button recompose
 * whenever that holder's map changes. Grant taps launch a request on the screen's coroutine scope.
 * The row composable picks its tint and trailing control from each status, and three lookup
 * functions supply the icon, label and rationale for each type.
 */
package app.permission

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
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.o
import androidx.compose.material3.q_2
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
import permissions.PermissionManager
import permissions.PermissionStatus
import permissions.PermissionStatusHolder
import permissions.PermissionType
import N.ao
import N.as_2
import N.bi_2
import N.t
import kotlinx.coroutines.launch

@Composable
fun PermissionRequiredScreen(
    required: List<String>,
    onCheckAgain: () -> Unit,
) {
    val scope = rememberCoroutineScope()

    // Names that match no known permission type are skipped.
    val types = remember(required) {
        // Names are uppercased before valueOf, which throws on an unknown name; runCatching turns
        // that into null so mapNotNull drops it, e.g. ["camera", "nfc"] becomes [CAMERA]. Keying
        // remember on the list means parsing reruns only when the list changes.
        required.mapNotNull { name ->
            runCatching { PermissionType.valueOf(name.uppercase()) }.getOrNull()
        }
    }

    // Keyed on types, so the toast runs once per distinct list rather than on every recomposition,
    // and an empty list shows none.
    LaunchedEffect(types) {
        if (types.isNotEmpty()) PermissionStatusHolder.showToast(types)
    }

    val statuses by PermissionStatusHolder.statuses.collectAsState()
    // An empty list gives false, so a list with no recognised names never advances and leaves
    // Continue disabled; a type missing from the map counts as not granted.
    val allGranted = types.isNotEmpty() && types.all { statuses[it] == PermissionStatus.GRANTED }

    // Auto-advance the moment every required permission has flipped.
    LaunchedEffect(allGranted) {
        // The effect also runs on first composition, so if everything is already granted on entry,
        // onCheckAgain fires at once; afterwards it fires again only when allGranted changes back
        // to true.
        if (allGranted) onCheckAgain()
    }

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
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
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            )

            Spacer(Modifier.height(24.dp))

            types.forEach { type ->
                PermissionRow(
                    type = type,
                    status = statuses[type] ?: PermissionStatus.DENIED,
                    onGrant = {
                        scope.launch {
                            // The request runs inside a coroutine launched on the screen's scope,
                            // and its result is not read here; the row changes only when the
                            // statuses flow emits a new map.
                            when (type) {
                                PermissionType.CAMERA -> PermissionManager.requestCamera()
                                PermissionType.MICROPHONE -> PermissionManager.requestMicrophone()
                                PermissionType.LOCATION -> PermissionManager.requestLocation()
                            }
                        }
                    },
                    onOpenSettings = { PermissionManager.openSettings(type) },
                )
                Spacer(Modifier.height(20.dp))
            }

            Spacer(Modifier.height(8.dp))

            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                // Continue mirrors allGranted and calls the same callback as the auto-advance
                // effect, so it is a manual path to the same step.
                Button(
                    enabled = allGranted,
                    onClick = onCheckAgain,
                ) { Text("Continue") }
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
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // GRANTED uses a fixed green and DENIED_PERMANENTLY the theme's error colour; DENIED and
        // any other status fall through to a dimmed onSurface.
        val tint = when (status) {
            PermissionStatus.GRANTED -> Color(0xFF2E7D32)
            PermissionStatus.DENIED_PERMANENTLY -> MaterialTheme.colorScheme.error
            else -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        }
        Icon(
            imageVector = iconFor(type),
            contentDescription = labelFor(type),
            modifier = Modifier.size(36.dp),
            tint = tint,
        )

        Spacer(Modifier.width(16.dp))

        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(text = labelFor(type), style = MaterialTheme.typography.bodyLarge)
            Text(
                text = rationaleFor(type),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            )
        }

        Spacer(Modifier.width(16.dp))

        // A permanently denied permission calls onOpenSettings instead of requesting again, while
        // any status other than GRANTED or DENIED_PERMANENTLY gets the Grant button that triggers
        // onGrant.
        when (status) {
            PermissionStatus.GRANTED -> Icon(
                imageVector = t.a(K.a.b.a),
                contentDescription = "Granted",
                modifier = Modifier.size(28.dp),
                tint = Color(0xFF2E7D32),
            )
            PermissionStatus.DENIED_PERMANENTLY -> q_2.c(
                onClick = onOpenSettings,
                colors = o.b(contentColor = MaterialTheme.colorScheme.error),
            ) {
                Text("Allow from Settings")
            }
            else -> Button(onClick = onGrant) {
                Text("Grant")
            }
        }
    }
}

/**
 * These lookups are exhaustive when expressions with no else branch, so adding a PermissionType
 * value fails compilation until each of them, and the request dispatch above, gets a branch for
 * it.
 */
private fun iconFor(type: PermissionType): ImageVector = when (type) {
    PermissionType.CAMERA -> bi_2.a(K.a.b.a)
    PermissionType.MICROPHONE -> as_2.a(K.a.b.a)
    PermissionType.LOCATION -> ao.a(K.a.b.a)
}

private fun labelFor(type: PermissionType): String = when (type) {
    PermissionType.CAMERA -> "Camera"
    PermissionType.MICROPHONE -> "Microphone"
    PermissionType.LOCATION -> "Location"
}

private fun rationaleFor(type: PermissionType): String = when (type) {
    PermissionType.CAMERA -> "Camera access is required for live proctoring during sessions."
    PermissionType.MICROPHONE -> "Microphone access is required for audio monitoring during sessions."
    PermissionType.LOCATION -> "Location is used to confirm you're accessing content from an approved area."
}
