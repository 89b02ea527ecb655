/*
 * Supplies the PDF annotation screen's close, save and retry content as lambdas that are created
 * once when the object initializes. The close lambda is a bare back-arrow icon. Save and retry are
 * RowScope lambdas shaped for button content slots, where their children are placed in a row.
 */
package app.pdfannotation.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Save

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object PdfAnnotationScreenSingletons {
    val closeButtonLambda: @Composable () -> Unit = {
        closeButtonContent()
    }

    val saveButtonLambda: @Composable RowScope.() -> Unit = {
        saveButtonContent()
    }

    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        retryButtonContent()
    }

    @Composable
    private fun closeButtonContent() {
        // This content is only an icon, so the "Close" description is the only label accessibility
        // services can announce.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Close"
        )
    }

    @Composable
    private fun RowScope.saveButtonContent() {
        Icon(
            imageVector = Icons.Filled.Save,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        // Puts 6dp between the 18dp icon and the label, which sit side by side in the row.
        Spacer(modifier = Modifier.width(6.dp))
        Text("Save")
    }

    @Composable
    private fun RowScope.retryButtonContent() {
        Text("Retry")
    }
}
