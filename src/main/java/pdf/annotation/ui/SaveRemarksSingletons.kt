/*
 * Holds the dialog's fixed title, field label and cancel text as lambdas created once for the
 * object, so every composition passes the same instances.
 */
package pdf.annotation.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Composable slot lambdas shared by [SaveRemarksDialog]. */
internal object SaveRemarksSingletons {
    val saveLambda: @Composable () -> Unit = {
        Text("Save annotated PDF")
    }
    /**
     * The RowScope receiver matches the content slot that TextButton expects.
     */
    val cancelLambda: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    val marksLambda: @Composable () -> Unit = {
        Text("Marks / remarks")
    }
}
