/*
 * Holds fixed composable pieces of an account-deletion dialog: two button labels, two tinted
 * icons, a styled title and the prompt for an optional reason. Each piece takes no data, so
 * callers place them into the dialog's slots as they are.
 */
package app.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selvario.components.text.AppText

object DeleteAccountDialogSingletons {
    @Composable
    fun showGotItButton(scope: RowScope) {
        Text("Got it")
    }

    @Composable
    fun drawIcon() {
        // A null contentDescription gives the icon no accessibility label, so it is treated as
        // decorative.
        Icon(
            imageVector = N.t.a(K.a.b.a),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.a()
        )
    }

    @Composable
    fun showCancelButton(scope: RowScope) {
        Text("Cancel")
    }

    @Composable
    fun showTrailingIcon() {
        // Also decorative, with no accessibility label.
        Icon(
            imageVector = N.F.a(K.a.b.a),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.w()
        )
    }

    @Composable
    fun showDeleteTitle() {
        // Unlike the other labels, the title goes through AppText with an explicit typography
        // style.
        AppText("Delete your account", style = MaterialTheme.typography.h())
    }

    @Composable
    fun showOptionalReason() {
        Text("Anything else? (optional)")
    }
}
