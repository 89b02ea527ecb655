/*
 * Shows the people pickers' single-line search field and can put the cursor in it when first
 * shown. Typing and clearing are reported back through the callbacks, so the caller owns the query
 * text. The clear button is shown only while the query is non-empty.
 */
package app.office.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

/** The search field of the people pickers: a clear button once something is typed. */
@Composable
fun officeSearchField(query: String, onQueryChange: (String) -> Unit, onClear: () -> Unit, autoFocus: Boolean) {
    // The requester is remembered so the same instance stays attached to the field across
    // recompositions; the effect below asks it for focus.
    val focus = remember { FocusRequester() }
    // The Search icon has no content description because it is only decoration.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).focusRequester(focus),
        placeholder = { Text("Search by name") },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) IconButton(onClick = onClear) { Icon(Icons.Filled.Close, contentDescription = "Clear search") }
        },
        singleLine = true,
    )
    // LaunchedEffect(Unit) runs once when it enters composition, so focus is requested when the
    // field first appears with autoFocus true, not on every keystroke.
    if (autoFocus) LaunchedEffect(Unit) { focus.requestFocus() }
}
