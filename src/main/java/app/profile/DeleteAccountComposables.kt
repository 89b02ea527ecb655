/*
 * Holds fixed composable lambdas for an account-deletion screen: two button labels, two tinted
 * icons, a title and an optional-comment prompt. Each one is an object-level value, so callers
 * pass the same instance on every recomposition.
 */
package app.profile

import P.C
import P.r
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selvario.components.text.STextView

object DeleteAccountComposables {
    /**
     * Takes a RowScope so it fits slots that expect row content, but it doesn't use the scope.
     */
    val gotItButtonLambda: @Composable (RowScope) -> Unit = {
        Text("Got it")
    }

    val iconLambda: @Composable () -> Unit = {
        Icon(r.a(M.a.b.a), contentDescription = null, tint = MaterialTheme.colorScheme.a())
    }

    val cancelButtonLambda: @Composable (RowScope) -> Unit = {
        Text("Cancel")
    }

    /**
     * Uses the same M.a.b.a argument as iconLambda but goes through C.a and a different tint.
     */
    val bodyIconLambda: @Composable () -> Unit = {
        Icon(C.a(M.a.b.a), contentDescription = null, tint = MaterialTheme.colorScheme.w())
    }

    val deleteTitleLambda: @Composable () -> Unit = {
        STextView("Delete your account", style = MaterialTheme.typography.h())
    }

    val commentLambda: @Composable () -> Unit = {
        Text("Anything else? (optional)")
    }

}
