/*
 * Supplies slot content for the annotation screen: a close icon whose "Close" content description
 * is read by accessibility services, a Save label preceded by an 18 dp icon, and a Retry label.
 * Each is stored once as a lambda val, so the same instance is reused on every use.
 */
package pdf.annotation.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.unit.dp
import N.aQ_2
import L.a

private object PdfAnnotationScreenComposables {

    val closeIconLambda: @Composable () -> Unit = { closeIconContent() }

    val saveButtonLambda: @Composable RowScope.() -> Unit = { saveButtonContent() }

    val retryButtonLambda: @Composable RowScope.() -> Unit = { retryButtonContent() }

    @Composable
    private fun closeIconContent() {
        Icon(
            imageVector = a.a(K.a.a_2.a_3.a),
            contentDescription = "Close",
        )
    }

    @Composable
    private fun RowScope.saveButtonContent() {
        Icon(
            imageVector = aQ_2.a(K.a.b.a),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        // The 6 dp spacer keeps the icon apart from the "Save" text inside the row that the button
        // supplies.
        Spacer(modifier = Modifier.width(6.dp))
        Text("Save")
    }

    @Composable
    private fun RowScope.retryButtonContent() {
        Text("Retry")
    }
}
