package com.selvario

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Warns that a remote-control or automation tool ([tool] is its name) runs on this computer.
 * [onClose] closes the warning.
 */
@Composable
fun ToolWarningDialog(tool: String, onClose: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("$tool is running") },
        text = {
            Text(
                "A remote-control or automation tool ($tool) is running on this computer. " +
                    "Please close it while you use the app."
            )
        },
        confirmButton = {
            TextButton(onClick = onClose) { Text("OK") }
        },
    )
}
